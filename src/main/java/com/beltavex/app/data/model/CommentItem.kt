/*
 * Holds one comment with its author's id and nickname; Gson maps the user_id and created_at keys,
 * and missing fields keep their defaults.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class CommentItem(
  val id: Int = 0,
  @SerializedName("user_id") val userId: Int = 0,
  val content: String = "",
  val nickname: String = "",
  @SerializedName("created_at") val createdAt: String = "",
)

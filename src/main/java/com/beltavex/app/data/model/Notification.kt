/*
 * Describes one user notification, with each @SerializedName binding a snake_case key; createdAt
 * keeps the timestamp as raw text.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class Notification(
    val id: Int = 0,
    @SerializedName("user_id") val userId: Int = 0,
    val type: String = "",
    val title: String = "",
    val content: String = "",
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("created_at") val createdAt: String = ""
)

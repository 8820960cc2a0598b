/*
 * One favorited symbol with its created_at time; absent JSON fields stay empty strings.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class FavoriteItem(
    val symbol: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

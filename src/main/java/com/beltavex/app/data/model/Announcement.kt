/*
 * Gson model for one announcement; missing fields fall back to type "notice" and status 1.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class Announcement(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    val type: String = "notice",
    val status: Int = 1,
    @SerializedName("created_at")
    val createdAt: String = ""
)

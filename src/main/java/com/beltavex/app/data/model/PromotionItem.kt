/*
 * Carries one promotion as parsed by Gson, mapping snake_case JSON keys onto camelCase properties.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Start and end dates stay unparsed strings.
 */
data class PromotionItem(
    val id: Long = 0,
    val title: String = "",
    val description: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
    @SerializedName("link_url") val linkUrl: String = "",
    @SerializedName("start_date") val startDate: String = "",
    @SerializedName("end_date") val endDate: String = "",
    val status: String = ""
)

/*
 * Holds one promotion decoded by Gson, with snake_case JSON keys mapped by SerializedName.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The start, end and creation dates and the status are kept as unparsed strings.
 */
data class Promotion(
    val id: Int = 0,
    val title: String = "",
    val description: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
    @SerializedName("start_date") val startDate: String = "",
    @SerializedName("end_date") val endDate: String = "",
    val status: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

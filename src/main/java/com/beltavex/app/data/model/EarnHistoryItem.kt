/*
 * Holds one earn history entry parsed by Gson, mapping snake_case JSON keys onto camelCase
 * properties.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and absent JSON keys
 * keep these values.
 */
data class EarnHistoryItem(
    val id: Int = 0,
    @SerializedName("position_id") val positionId: Int = 0,
    val status: String = "",
    @SerializedName("product_id") val productId: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    val coin: String = "",
    val amount: String = "0",
    val type: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

/*
 * Describes one strategy as Gson maps it from JSON, with snake_case keys renamed; every field has
 * a default, so absent keys keep it.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class Strategy(
    val id: Int = 0,
    val name: String = "",
    val description: String = "",
    val coin: String = "",
    val type: String = "",
    @SerializedName("expected_roi") val expectedRoi: Double = 0.0,
    @SerializedName("min_amount") val minAmount: String = "0",
    val status: Int = 1,
    @SerializedName("created_at") val createdAt: String = ""
)

/*
 * Describes one earn product as parsed by Gson: SerializedName binds snake_case keys, and since
 * every field has a default, keys missing from the JSON keep those defaults.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Amount, cap and subscribed totals are strings defaulting to "0", unlike the Double apy fields;
 * type defaults to flexible.
 */
data class EarnProduct(
    val id: Int = 0,
    val name: String = "",
    val coin: String = "",
    val type: String = "flexible",
    val category: String = "",
    @SerializedName("period_days") val periodDays: Int = 0,
    val apy: Double = 0.0,
    @SerializedName("apy_reward") val apyReward: Double = 0.0,
    val source: String = "",
    @SerializedName("min_amount") val minAmount: String = "0",
    @SerializedName("max_amount") val maxAmount: String = "0",
    @SerializedName("total_cap") val totalCap: String = "0",
    @SerializedName("total_subscribed") val totalSubscribed: String = "0",
    val status: Int = 1,
    val sort: Int = 0,
    val description: String = "",
    @SerializedName("need_review") val needReview: Int = 0
)

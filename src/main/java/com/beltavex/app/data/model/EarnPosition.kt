/*
 * Describes one earn position parsed by Gson, with snake_case keys mapped onto camelCase
 * properties and monetary amounts kept as strings.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Missing JSON keys fall back to these defaults, so an absent status reads as active and an absent
 * type as flexible.
 */
data class EarnPosition(
    val id: Int = 0,
    @SerializedName("product_id") val productId: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    val coin: String = "",
    val principal: String = "0",
    @SerializedName("interest_accrued") val interestAccrued: String = "0",
    @SerializedName("interest_claimed") val interestClaimed: String = "0",
    val claimable: String = "0",
    val status: String = "active",
    val type: String = "flexible",
    val apy: Double = 0.0,
    val category: String = "",
    @SerializedName("period_days") val periodDays: Int = 0,
    @SerializedName("subscribe_at") val subscribeAt: String = "",
    @SerializedName("expire_at") val expireAt: String = ""
)

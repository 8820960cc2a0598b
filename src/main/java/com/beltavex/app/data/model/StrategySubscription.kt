/*
 * Maps one subscription record from JSON and keeps amount as text; if keys are absent, amount
 * stays "0" and status stays "active".
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class StrategySubscription(
    val id: Int = 0,
    @SerializedName("user_id") val userId: Int = 0,
    @SerializedName("strategy_id") val strategyId: Int = 0,
    @SerializedName("strategy_name") val strategyName: String = "",
    val amount: String = "0",
    val status: String = "active",
    @SerializedName("created_at") val createdAt: String = ""
)

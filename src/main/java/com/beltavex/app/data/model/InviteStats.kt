/*
 * Holds a user's invite summary parsed by Gson, with snake_case keys bound through SerializedName;
 * money amounts stay strings, defaulting to "0", "5" and "100".
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class InviteStats(
    val code: String = "",
    @SerializedName("invite_url") val inviteUrl: String = "",
    @SerializedName("total_count") val totalCount: Int = 0,
    @SerializedName("valid_count") val validCount: Int = 0,
    @SerializedName("total_reward") val totalReward: String = "0",
    @SerializedName("reward_amount") val rewardAmount: String = "5",
    @SerializedName("min_trade_amount") val minTradeAmount: String = "100"
)

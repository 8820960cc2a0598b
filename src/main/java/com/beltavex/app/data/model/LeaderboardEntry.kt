/*
 * Holds one leaderboard row, with each @SerializedName mapping a snake_case JSON key to a
 * camelCase property; totalReward stays text.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class LeaderboardEntry(
    @SerializedName("user_id") val userId: Int = 0,
    val nickname: String = "",
    val avatar: String = "",
    @SerializedName("total_count") val totalCount: Int = 0,
    @SerializedName("valid_count") val validCount: Int = 0,
    @SerializedName("total_reward") val totalReward: String = "0"
) {
    /**
     * id mirrors userId, so the row needs no separate identifier field.
     */
    val id: Int get() = userId
}

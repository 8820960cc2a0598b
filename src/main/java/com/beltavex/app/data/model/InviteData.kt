/*
 * Invite details mapped from snake_case JSON; totalReward stays a string defaulting to "0", while
 * totalCount is an integer defaulting to zero.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class InviteData(
    val code: String = "",
    @SerializedName("invite_url") val inviteUrl: String = "",
    @SerializedName("total_count") val totalCount: Int = 0,
    @SerializedName("total_reward") val totalReward: String = "0"
)

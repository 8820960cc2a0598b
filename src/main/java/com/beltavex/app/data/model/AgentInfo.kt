package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 代理信息
 */
data class AgentInfo(
    @SerializedName("is_agent")
    val isAgent: Int = 0,
    @SerializedName("agent_level")
    val agentLevel: Int = 1,
    @SerializedName("invite_code")
    val inviteCode: String = "",
    @SerializedName("invitee_count")
    val inviteeCount: Int = 0,
    @SerializedName("total_commission")
    val totalCommission: String = "0",
    @SerializedName("agent_balance")
    val agentBalance: String = "0"
)

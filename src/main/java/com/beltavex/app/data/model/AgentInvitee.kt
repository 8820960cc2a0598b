/*
 * Gson model for one invited user, reading created_at into createdAt.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class AgentInvitee(
    val id: Int = 0,
    val email: String = "",
    @SerializedName("created_at")
    val createdAt: String = ""
)

/*
 * Gson model for one agent commission record, mapping user_id and created_at; amount stays a
 * String defaulting to "0".
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class AgentCommission(
    val id: Int = 0,
    @SerializedName("user_id")
    val userId: Int = 0,
    val amount: String = "0",
    val remark: String = "",
    @SerializedName("created_at")
    val createdAt: String = ""
)

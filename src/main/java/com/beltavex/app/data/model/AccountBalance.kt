package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 账户余额 — per account_type
 */
data class AccountBalance(
    @SerializedName("account_type")
    val accountType: String = "",
    val coin: String = "",
    val available: String = "0",
    val frozen: String = "0",
    val balance: String = "0",
    @SerializedName("avg_cost")
    val avgCost: String = "0"
)

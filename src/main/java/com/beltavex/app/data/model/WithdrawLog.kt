/*
 * Describes one withdrawal record parsed by Gson, keeping amounts as strings, so any arithmetic
 * needs parsing first.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so JSON without a key leaves that value in place.
 */
data class WithdrawLog(
    val id: Int = 0,
    val chain: String = "",
    val coin: String = "",
    @SerializedName("to_address") val toAddress: String = "",
    val amount: String = "0",
    val fee: String = "0",
    @SerializedName("actual_amount") val actualAmount: String = "0",
    @SerializedName("tx_id") val txID: String = "",
    val status: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

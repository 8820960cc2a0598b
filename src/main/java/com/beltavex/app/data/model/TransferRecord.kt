/*
 * Records one coin transfer between two named accounts for a user, with the amount kept as a
 * string and snake_case keys mapped to properties.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class TransferRecord(
    val id: Int = 0,
    @SerializedName("user_id") val userId: Int = 0,
    val coin: String = "",
    val amount: String = "0",
    @SerializedName("from_account") val fromAccount: String = "",
    @SerializedName("to_account") val toAccount: String = "",
    val status: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

/*
 * One invited user parsed by Gson; isValid is an Int flag, not a Boolean, and amounts stay
 * strings.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class Invitee(
    val id: Long = 0,
    val email: String = "",
    val nickname: String = "",
    val reward: String = "0",
    @SerializedName("is_valid") val isValid: Int = 0,
    @SerializedName("trade_volume") val tradeVolume: String = "0",
    @SerializedName("created_at") val createdAt: String = ""
)

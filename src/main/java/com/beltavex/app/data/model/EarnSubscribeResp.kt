/*
 * Subscription response with amount, coin, position_id and a status string, each defaulted when
 * absent.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class EarnSubscribeResp(
    val amount: String = "0",
    val coin: String = "",
    @SerializedName("position_id") val positionId: Int = 0,
    val status: String = ""
)

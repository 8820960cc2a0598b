/*
 * Holds VIP tier data from JSON: holdings, 30-day trade volume and the level number.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class VipStatus(
    val holdings: Double = 0.0,
    @SerializedName("trade_volume_30d") val tradeVolume30d: Double = 0.0,
    @SerializedName("vip_level") val vipLevel: Int = 0
)

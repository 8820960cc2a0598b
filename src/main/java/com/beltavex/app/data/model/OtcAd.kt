/*
 * Holds one OtcAd record read by Gson, with snake_case JSON keys mapped onto camelCase properties.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class OtcAd(
    val id: Int = 0,
    val side: String = "",
    val coin: String = "USDT",
    val fiat: String = "CNY",
    val price: String = "0",
    @SerializedName("total_amount") val totalAmount: String = "0",
    @SerializedName("remaining_amount") val remainingAmount: String = "0",
    @SerializedName("min_amount") val minAmount: String = "0",
    @SerializedName("max_amount") val maxAmount: String = "0",
    @SerializedName("payment_methods") val paymentMethods: String = "",
    @SerializedName("nick_name") val nickName: String = "",
    @SerializedName("is_vip") val isVip: Boolean = false,
    @SerializedName("is_online") val isOnline: Boolean = false,
    @SerializedName("is_newbie") val isNewbie: Boolean = false,
    val status: Int = 1,
    val merchantName: String = "",
    val completionRate: String = "0",
    val totalTrades: Int = 0
)

/*
 * Holds one OTC order record decoded by Gson, which maps its snake_case JSON keys onto these
 * properties through SerializedName.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * values for keys the JSON omits. Price and amount figures stay strings.
 */
data class OtcOrder(
    val id: Int = 0,
    @SerializedName("order_no") val orderNo: String = "",
    @SerializedName("ad_id") val adId: Int = 0,
    @SerializedName("buyer_id") val buyerId: Int = 0,
    @SerializedName("seller_id") val sellerId: Int = 0,
    val coin: String = "USDT",
    val fiat: String = "CNY",
    val price: String = "0",
    val amount: String = "0",
    @SerializedName("total_fiat") val totalFiat: String = "0",
    @SerializedName("payment_method") val paymentMethod: String = "",
    val status: String = "pending",
    @SerializedName("buyer_email") val buyerEmail: String = "",
    @SerializedName("seller_email") val sellerEmail: String = "",
    @SerializedName("timeout_at") val timeoutAt: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

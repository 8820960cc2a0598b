/*
 * Describes an order to place; Gson writes it with snake_case keys.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only symbol and side must be given. The tp_price and sl_price fields default to null, which Gson
 * omits unless serializeNulls is set.
 */
data class PlaceOrderRequest(
    val symbol: String,
    val side: String,
    @SerializedName("order_type") val orderType: String = "market",
    val quantity: String = "",
    val price: String = "",
    val leverage: Int = 1,
    @SerializedName("account_type") val accountType: String = "",
    @SerializedName("margin_mode") val marginMode: String = "cross",
    @SerializedName("tp_price") val tpPrice: String? = null,
    @SerializedName("sl_price") val slPrice: String? = null,
    @SerializedName("reduce_only") val reduceOnly: Boolean = false
)

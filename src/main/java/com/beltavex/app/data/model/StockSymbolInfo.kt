/*
 * Describes one symbol as read by Gson; tradeEnabled is an Int flag that defaults to 1 when
 * trade_enabled is absent.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class StockSymbolInfo(
    val symbol: String = "",
    val name: String = "",
    val exchange: String = "",
    val sector: String = "",
    val industry: String = "",
    @SerializedName("trade_enabled") val tradeEnabled: Int = 1,
)

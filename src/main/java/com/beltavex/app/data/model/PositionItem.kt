/*
 * Holds one trading position decoded by Gson, whose SerializedName annotations map snake_case JSON
 * keys onto camelCase properties.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Quantity, prices and margin are kept as text while the pnl figures are Doubles, and leverage
 * defaults to 1.
 */
data class PositionItem(
    val id: Int = 0,
    val symbol: String = "",
    val side: String = "",
    val quantity: String = "",
    @SerializedName("entry_price") val entryPrice: String = "",
    @SerializedName("mark_price") val markPrice: String = "",
    @SerializedName("unrealized_pnl") val unrealizedPnl: Double = 0.0,
    @SerializedName("pnl_percent") val pnlPercent: Double = 0.0,
    val leverage: Int = 1,
    val margin: String = "",
    @SerializedName("take_profit") val takeProfit: String = "",
    @SerializedName("stop_loss") val stopLoss: String = "",
    @SerializedName("liquidation_price") val liquidationPrice: String = ""
)

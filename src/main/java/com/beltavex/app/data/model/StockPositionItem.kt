/*
 * Holds one stock position as Gson reads it from JSON, mapping snake_case keys such as
 * available_qty and unrealized_pnl onto camelCase properties.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Quantities, costs, prices and profit figures are kept as strings, so callers must parse them
 * before any arithmetic; a missing key leaves an empty string, which fails numeric parsing.
 */
data class StockPositionItem(
    val id: Int = 0,
    val symbol: String = "",
    val quantity: String = "",
    @SerializedName("available_qty") val availableQty: String = "",
    @SerializedName("frozen_qty") val frozenQty: String = "",
    @SerializedName("avg_cost") val avgCost: String = "",
    @SerializedName("total_cost") val totalCost: String = "",
    @SerializedName("current_price") val currentPrice: String = "",
    val change: String = "",
    @SerializedName("unrealized_pnl") val unrealizedPnL: String = "",
    @SerializedName("unrealized_pct") val unrealizedPct: String = "",
    @SerializedName("market_value") val marketValue: String = ""
)

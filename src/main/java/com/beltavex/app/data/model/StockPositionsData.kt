/*
 * Holds a list of stock positions with portfolio totals; Gson maps the snake_case totals, which
 * stay strings and default to empty.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class StockPositionsData(
    val positions: List<StockPositionItem> = emptyList(),
    @SerializedName("total_market_value") val totalMarketValue: String = "",
    @SerializedName("total_cost") val totalCost: String = "",
    @SerializedName("total_unrealized_pnl") val totalUnrealizedPnL: String = "",
    @SerializedName("total_unrealized_pct") val totalUnrealizedPct: String = "",
)

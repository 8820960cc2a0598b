package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 美股账户总览数据
 */
data class StockAccountSummaryData(
    @SerializedName("total_equity")
    val totalEquity: String = "",
    @SerializedName("available_usd")
    val availableUsd: String = "",
    @SerializedName("frozen_usd")
    val frozenUsd: String = "",
    @SerializedName("unsettled_usd")
    val unsettledUsd: String = "",
    @SerializedName("total_market_value")
    val totalMarketValue: String = "",
    @SerializedName("total_cost")
    val totalCost: String = "",
    @SerializedName("total_unrealized_pnl")
    val totalUnrealizedPnL: String = "",
    @SerializedName("total_unrealized_pct")
    val totalUnrealizedPct: String = "",
    @SerializedName("today_pnl")
    val todayPnl: String = ""
)

/*
 * Holds an account's asset summary parsed from JSON, with Gson's SerializedName mapping snake_case
 * keys such as total_pnl_pct to camelCase properties.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Money and percentage values stay as strings that default to "0", and the lists default to empty;
 * since every parameter has a default, Kotlin adds a no-argument constructor, so keys missing from
 * the JSON keep these defaults.
 */
data class AssetsOverview(
    @SerializedName("total_value") val totalValue: String = "0",
    val available: String = "0",
    val frozen: String = "0",
    @SerializedName("spot_value") val spotValue: String = "0",
    @SerializedName("contract_value") val contractValue: String = "0",
    @SerializedName("earn_value") val earnValue: String = "0",
    @SerializedName("month_pnl") val monthPnl: String = "0",
    @SerializedName("month_pnl_pct") val monthPnlPct: String = "0",
    @SerializedName("total_pnl") val totalPnl: String = "0",
    @SerializedName("total_pnl_pct") val totalPnlPct: String = "0",
    @SerializedName("pnl_chart") val pnlChart: List<PnlChartPoint> = emptyList(),
    val assets: List<AssetItem> = emptyList(),
    val balances: List<AccountBalance> = emptyList()
)

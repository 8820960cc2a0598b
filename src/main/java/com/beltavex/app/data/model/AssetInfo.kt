/*
 * Holds an account's asset summary: totals and per-category values are kept as strings that
 * default to "0", alongside per-coin items and chart points.
 */
package com.beltavex.app.data.model

data class AssetInfo(
    val totalValue: String = "0",
    val available: String = "0",
    val frozen: String = "0",
    val monthlyProfit: String = "0",
    val monthlyProfitRate: String = "0",
    val spotValue: String = "0",
    val contractValue: String = "0",
    val copyValue: String = "0",
    val earnValue: String = "0",
    val assets: List<AssetItem> = emptyList(),
    val pnlChart: List<PnlChartPoint> = emptyList()
)

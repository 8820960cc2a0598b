/*
 * Summarizes option trading statistics; payoutRatio defaults to 0.8, while the other fields
 * default to zero.
 */
package com.beltavex.app.data.model

data class OptionStatsData(
    val payoutRatio: Double = 0.8,
    val winRate: Double = 0.0,
    val totalPnl: Double = 0.0,
    val totalTrades: Int = 0
)

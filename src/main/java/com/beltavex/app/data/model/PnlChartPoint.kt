/*
 * Holds one chart point: a date label with balance and pnl values.
 */
package com.beltavex.app.data.model

data class PnlChartPoint(
    val date: String = "",
    val balance: Double = 0.0,
    val pnl: Double = 0.0
)

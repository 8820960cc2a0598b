/*
 * Holds one candlestick: a time plus open, high, low, close and volume, built from a raw row list.
 */
package com.beltavex.app.data.model

/**
 * K线数据
 */
data class KlinePoint(
    val time: Long,
    val open: Double,
    val high: Double,
    val low: Double,
    val close: Double,
    val volume: Double
) {
    companion object {
        /**
         * Needs at least six elements in that order, or indexing throws; any element whose text is
         * not a number becomes zero.
         */
        fun fromList(list: List<Any>): KlinePoint {
            // Time parses as Double before truncating, so "1700000000000.0" gives 1700000000000L.
            return KlinePoint(
                time = (list[0].toString().toDoubleOrNull()?.toLong() ?: 0L),
                open = list[1].toString().toDoubleOrNull() ?: 0.0,
                high = list[2].toString().toDoubleOrNull() ?: 0.0,
                low = list[3].toString().toDoubleOrNull() ?: 0.0,
                close = list[4].toString().toDoubleOrNull() ?: 0.0,
                volume = list[5].toString().toDoubleOrNull() ?: 0.0
            )
        }
    }
}

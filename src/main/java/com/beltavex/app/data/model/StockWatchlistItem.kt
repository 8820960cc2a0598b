/*
 * Maps one watchlist quote from JSON and keeps every figure as text. It works out whether the
 * quote moved up from the change field.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class StockWatchlistItem(
    val symbol: String = "",
    val name: String = "",
    val exchange: String = "",
    val price: String = "",
    val change: String = "",
    @SerializedName("change_amt") val changeAmt: String = "",
    val high: String = "",
    val low: String = "",
    val open: String = "",
    @SerializedName("prev_close") val prevClose: String = "",
    val volume: String = ""
) {
    /**
     * "+0.5%" is up because of its sign, and "1.5%" parses to 1.5, so it is up too; blank or
     * unparseable text falls back to 0.0, so it is not up.
     */
    val isUp: Boolean get() = change.startsWith("+") || (change.replace("%", "").replace("+", "").toDoubleOrNull() ?: 0.0) > 0
}

/*
 * A callback that, when invoked, replaces the shared selected-ticker state with a new ticker built
 * from a watchlist item.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.MutableState

import com.beltavex.app.data.model.StockTickerData
import com.beltavex.app.data.model.StockWatchlistItem

internal class SelectWatchlistStock(private val w: StockWatchlistItem, private val state: MutableState<StockTickerData>) : () -> Unit {
    /**
     * Each listed field is copied by name, so the ticker shows the item's price, change, range and
     * volume figures.
     */
    override fun invoke() { state.value = StockTickerData(symbol = w.symbol, name = w.name, exchange = w.exchange, price = w.price, change = w.change, changeAmt = w.changeAmt, high = w.high, low = w.low, open = w.open, prevClose = w.prevClose, volume = w.volume) }
}

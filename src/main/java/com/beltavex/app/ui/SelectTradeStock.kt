/*
 * A no-argument callback that stores its captured ticker as the shared state's current value.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.MutableState

import com.beltavex.app.data.model.StockTickerData

internal class SelectTradeStock(private val t: StockTickerData, private val state: MutableState<StockTickerData>) : () -> Unit {
    override fun invoke() { state.value = t }
}

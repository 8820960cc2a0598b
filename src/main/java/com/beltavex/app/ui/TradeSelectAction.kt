package com.beltavex.app.ui

import com.beltavex.app.data.model.TickerItem

// Selects the ticker's trade route, then closes the overlay.
internal class TradeSelectAction(
    private val onSelect: (String) -> Unit,
    private val ticker: TickerItem,
    private val onDismiss: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        onSelect("trade:${ticker.symbol}")
        // Runs after onSelect, so the trade route is sent before the overlay closes.
        onDismiss()
    }
}

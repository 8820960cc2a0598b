/*
 * Calls onNavigate with a "trade:" route built from the symbol when invoked.
 */
package com.beltavex.app.ui

internal class TradeClickAction(
    private val onNavigate: (String) -> Unit,
    private val symbol: String
) : () -> Unit {
    override fun invoke() {
                    onNavigate("trade:${symbol}")
    }
}

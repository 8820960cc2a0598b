/*
 * Wraps a cancel callback and one order, so calling the object passes that order's ID to the
 * callback.
 */
package com.beltavex.app.ui

import com.beltavex.app.data.model.StockOrderData

internal class CancelOrderAction(
    private val onCancel: (String) -> Unit,
    private val order: StockOrderData,
) : () -> Unit {
    override fun invoke() {
        cancel()
    }

    fun cancel() {
        onCancel(order.orderId)
    }
}

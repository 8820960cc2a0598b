/*
 * Cancels a stock order, reports the outcome via the toast callback, and after success reloads the
 * order list into the shared state.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.MutableState
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.model.StockOrderData

internal suspend fun cancelOrderAndRefresh(
    orderId: String,
    showToast: (String) -> Unit,
    orders: MutableState<List<StockOrderData>>
) {
    try {
        val resp = ApiClient.cexApi.cancelStockOrder(orderId)
        // Any nonzero code shows the server message, or a localized fallback when that message is
        // empty.
        if (resp.code == 0) {
            showToast(LanguageManager.t("stock_cancelSuccess"))
            // A failed refresh of the order list is ignored
            try {
                val oResp = ApiClient.cexApi.getStockOrders()
                // On a nonzero code or null data the old list stays.
                if (oResp.code == 0 && oResp.data != null) orders.value = oResp.data
            } catch (e: Exception) {}
        } else showToast(resp.message.ifEmpty { LanguageManager.t("trade.cancelFailed") })
    } catch (e: Exception) { showToast(LanguageManager.t("stock_cancelFailed")) }
}

/*
 * Applies for a stock account, reports the result via the toast callback, and on success sets the
 * shared status to pending locally without refetching it.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.MutableState
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.model.StockAccountStatus

internal suspend fun applyForStockAccount(
    showToast: (String) -> Unit,
    accountStatus: MutableState<StockAccountStatus?>
) {
    try {
        val resp = ApiClient.cexApi.applyStockAccount()
        if (resp.code == 0) {
            showToast(LanguageManager.t("c2c_merchant_applySuccess"))
            accountStatus.value = StockAccountStatus(status = "pending")
        } else {
            showToast(resp.message)
        }
    } catch (e: Exception) {
        // Any exception leaves the account status unchanged.
        showToast(LanguageManager.t("c2c_merchantApply_applyFailed"))
    }
}

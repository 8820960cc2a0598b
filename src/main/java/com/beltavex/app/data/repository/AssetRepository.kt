/*
 * Loads the user's asset summary as a Result<AssetInfo>. It tries the overview endpoint first. If
 * that call returns a non-zero code or null data, or throws, it falls back to the older balance
 * endpoint. getAssets copies the overview fields straight across, while getAssetsLegacy rebuilds
 * the same shape by merging per-account balances on the client. Only the legacy path produces a
 * failure result.
 */
package com.beltavex.app.data.repository

import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.model.AssetInfo
import com.beltavex.app.data.model.AssetItem

class AssetRepository {
    private val api = ApiClient.cexApi

    /**
     * 获取资产总览（新接口），降级到旧接口
     */
    suspend fun getAssets(): Result<AssetInfo> {
        return try {
            val response = api.getAssetsOverview()
            if (response.code == 0 && response.data != null) {
                val data = response.data
                Result.success(
                    AssetInfo(
                        totalValue = data.totalValue,
                        available = data.available,
                        frozen = data.frozen,
                        monthlyProfit = data.monthPnl,
                        monthlyProfitRate = data.monthPnlPct,
                        spotValue = data.spotValue,
                        contractValue = data.contractValue,
                        copyValue = "0.00",
                        earnValue = data.earnValue,
                        assets = data.assets,
                        pnlChart = data.pnlChart
                    )
                )
            } else {
                getAssetsLegacy()
            }
        } catch (e: Exception) {
            // Any exception, including network errors, also falls through to the legacy call, so
            // callers only ever see the legacy call's error.
            getAssetsLegacy()
        }
    }

    /**
     * 旧接口降级
     */
    private suspend fun getAssetsLegacy(): Result<AssetInfo> {
        return try {
            val response = api.getAssets()
            if (response.code == 0 && response.data != null) {
                val balances = response.data
                // 按币种合并所有账户余额，并汇总USDT
                val coinMap = mutableMapOf<String, Double>()
                val coinFrozen = mutableMapOf<String, Double>()
                var usdtAvailable = 0.0
                var usdtFrozen = 0.0
                var spotValue = 0.0
                var contractValue = 0.0

                balances.forEach { balance ->
                    val avail = balance.available.toDoubleOrNull() ?: 0.0
                    val frz = balance.frozen.toDoubleOrNull() ?: 0.0
                    // A negative frozen balance is clamped to zero so it cannot reduce a coin's
                    // total.
                    val safeFrz = if (frz < 0) 0.0 else frz
                    // coinMap holds available plus frozen per coin, summed across all accounts.
                    // For example, USDT with 10 available and 2 frozen in spot plus 5 available in
                    // contract gives 17.
                    coinMap[balance.coin] = (coinMap[balance.coin] ?: 0.0) + avail + safeFrz
                    coinFrozen[balance.coin] = (coinFrozen[balance.coin] ?: 0.0) + safeFrz
                    if (balance.coin == "USDT") {
                        usdtAvailable += avail
                        usdtFrozen += safeFrz
                        // USDT in any other account type still counts toward the available and
                        // frozen totals, but not toward spotValue or contractValue.
                        when (balance.accountType) {
                            "spot", "copy", "stock" -> spotValue += avail + safeFrz
                            "contract" -> contractValue += avail + safeFrz
                        }
                    }
                }

                // The total counts only USDT, because balances of other coins are not converted to
                // a common value.
                val totalValue = usdtAvailable + usdtFrozen

                // The later descending sort parses the formatted amount string back into a number,
                // with unparseable values ranked as 0.
                val assetItems = coinMap.map { (coin, amount) ->
                    val formattedAmount = if (amount % 1.0 == 0.0)
                        amount.toLong().toString()
                    else
                        String.format(java.util.Locale.US, "%.4f", amount).trimEnd('0').trimEnd('.')
                    // value is the coin amount itself at two decimals, not a price converted to
                    // USDT.
                    AssetItem(
                        coin = coin,
                        amount = formattedAmount,
                        value = String.format(java.util.Locale.US, "%.2f", amount),
                        frozen = String.format("%.2f", coinFrozen[coin] ?: 0.0)
                    )
                }.sortedByDescending { it.amount.toDoubleOrNull() ?: 0.0 }

                Result.success(
                    AssetInfo(
                        totalValue = String.format("%.2f", totalValue),
                        available = String.format("%.2f", usdtAvailable),
                        frozen = String.format("%.2f", usdtFrozen),
                        monthlyProfit = "0.00",
                        monthlyProfitRate = "0.00",
                        spotValue = String.format("%.2f", spotValue),
                        contractValue = String.format("%.2f", contractValue),
                        copyValue = "0.00",
                        assets = assetItems
                    )
                )
            } else {
                // An empty server message is replaced with the localized generic failure text.
                Result.failure(Exception(response.message.ifEmpty { LanguageManager.t("api.getAssetsFailed") }))
            }
        } catch (e: Exception) {
            // parseErrorMessage receives the exception together with the same localized default.
            Result.failure(Exception(parseErrorMessage(e, LanguageManager.t("api.getAssetsFailed"))))
        }
    }
}

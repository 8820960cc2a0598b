package com.beltavex.app.ui

import android.util.Log
import androidx.compose.runtime.MutableState
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.model.AccountBalance
import com.beltavex.app.data.model.TransferRecord

/**
 * num is the parsed amount; amount holds the input text and is cleared only on success.
 */
suspend fun transferSubmit(num: Double, showToast: (String) -> Unit, submitting: MutableState<Boolean>, from: MutableState<String>, to: MutableState<String>, coin: MutableState<String>, msg: MutableState<String?>, amount: MutableState<String>, assets: MutableState<List<AccountBalance>>, records: MutableState<List<TransferRecord>>) {
                        // Every Exception is caught before the reset at the end, so it runs on
                        // those too.
                        submitting.value = true
                        try {
                            // Amount goes out as plain decimal text: 1.5 becomes "1.5", 0.00001
                            // becomes "0.00001".
                            val resp = ApiClient.cexApi.transfer(mapOf("from" to from.value, "to" to to.value, "coin" to coin.value, "amount" to num.toBigDecimal().stripTrailingZeros().toPlainString()))
                            if (resp.code == 0) {
                                msg.value = LanguageManager.t("transfer.transferSuccess")
                                amount.value = ""
                                val aResp = ApiClient.cexApi.getAssets()
                                // Assets change only on code 0 with data; otherwise the old list
                                // stays.
                                if (aResp.code == 0 && aResp.data != null) assets.value = aResp.data
                                // Own try, so a records failure is only logged and the toast still
                                // shows.
                                try {
                                    val rResp = ApiClient.cexApi.getTransferRecords()
                                    if (rResp.code == 0 && rResp.data != null) {
                                        // Numbers are read as Double, e.g. 12.0 gives id 12; any
                                        // other type yields 0.
                                        @Suppress("UNCHECKED_CAST")
                                        val listRaw = ((rResp.data as? Map<*, *>)?.get("list") as? List<Map<String, Any?>>) ?: emptyList()
                                        // Records that fail to parse are skipped; labels fall back to the raw account names
                                        records.value = listRaw.mapNotNull { m ->
                                            try { TransferRecord(
                                                id = (m["id"] as? Double)?.toInt() ?: 0,
                                                userId = (m["user_id"] as? Double)?.toInt() ?: 0,
                                                coin = m["coin"] as? String ?: "",
                                                amount = m["amount"]?.toString() ?: "0",
                                                fromAccount = (m["from_label"] as? String)?.takeIf { it.isNotEmpty() } ?: (m["from_account"] as? String ?: ""),
                                                toAccount = (m["to_label"] as? String)?.takeIf { it.isNotEmpty() } ?: (m["to_account"] as? String ?: ""),
                                                status = m["status"] as? String ?: "",
                                                createdAt = m["created_at"] as? String ?: ""
                                            ) } catch (_: Exception) { null }
                                        }
                                    }
                                } catch (e: Exception) { Log.e("CEX", "error in TransferPage.kt", e) }
                                showToast(LanguageManager.t("backend_trade_transferSuccess"))
                            } else {
                                // An empty server message falls back to the translated text.
                                msg.value = resp.message.ifEmpty { LanguageManager.t("trade.transferFailed") }
                            }
                        } catch (e: Exception) { msg.value = e.message ?: LanguageManager.t("common.networkError") }
                        submitting.value = false
                    }

/*
 * Renders the assets screen as one lazy list: a tab switcher between holdings and an asset log, a
 * total-value header, action buttons, and a detail dialog for a tapped log entry. Holdings come
 * from AssetRepository.getAssets in an effect keyed on loginVersion. That effect then keeps
 * re-fetching every 30 seconds while the user stays logged in. Logs come from
 * ApiClient.cexApi.getAssetLogs only while the log tab is selected. Remembered Compose state links
 * the parts: apiAssets feeds the token rows and the total, assetLogs feeds the filtered log rows,
 * and selectedLog opens the dialog. PnlMiniChart is a separate canvas sparkline drawn from balance
 * history points.
 */
package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.AssetInfo
import com.beltavex.app.data.model.AssetLog
import com.beltavex.app.data.model.PnlChartPoint
import com.beltavex.app.data.repository.AssetRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * Changing loginVersion restarts both LaunchedEffects below, so a new login triggers a fresh asset
 * load and log fetch. Navigation is delegated through onNavigate with the route strings "login",
 * "deposit", "withdraw" and "pnl"; transfer goes through onTransfer.
 */
@Composable
fun AssetsPage(
    loginVersion: Int = 0,
    onTransfer: () -> Unit = {},
    onNavigate: (String) -> Unit = {},
) {
    // Tapping the total flips this flag; only the total is masked as "****", while the per-token
    // rows keep showing amounts.
    var showBalance by remember { mutableStateOf(true) }
    // 0 selects holdings and 1 selects the log, matching the order of the labels in the tab row.
    var assetTab by remember { mutableIntStateOf(0) }
    // Stays null until the first successful load. Later failures do not reset it, so the last good
    // data keeps showing.
    var apiAssets by remember { mutableStateOf<AssetInfo?>(null) }
    var apiLoading by remember { mutableStateOf(true) }
    var apiError by remember { mutableStateOf<String?>(null) }
    // Read on each composition for the UI branches; the effects call TokenManager again themselves
    // because they resume later, after suspension points.
    val isLoggedIn = TokenManager.isLoggedIn()
    // Remembered so the same repository instance is reused across recompositions instead of being
    // rebuilt on each one.
    val assetRepo = remember { AssetRepository() }
    val scope = rememberCoroutineScope()

    fun loadAssets() {
        if (!TokenManager.isLoggedIn()) { apiLoading = false; return }
        scope.launch {
            apiLoading = true
            apiError = null
            try {
                assetRepo.getAssets()
                    .onSuccess { apiAssets = it }
                    .onFailure { apiError = it.message }
            } catch (e: Exception) {
                apiError = e.message ?: LanguageManager.t("common.loadFailed")
            }
            apiLoading = false
        }
    }

    // Asset logs
    var assetLogs by remember { mutableStateOf<List<AssetLog>>(emptyList()) }
    var selectedLog by remember { mutableStateOf<AssetLog?>(null) }
    // Index into the filter labels: 0 all, 1 deposit, 2 withdraw, 3 trade, 4 fee.
    var logTypeFilter by remember { mutableIntStateOf(0) }

    // Load assets only when logged in — re-fetch after login
    LaunchedEffect(loginVersion) {
        // Clearing apiLoading before returning keeps the header from staying on "--" when logged
        // out.
        if (!TokenManager.isLoggedIn()) { apiLoading = false; return@LaunchedEffect }
        apiLoading = true
        // getAssets yields a Result: onSuccess and onFailure handle reported failures, and the
        // catch covers exceptions thrown outside the Result.
        try {
            assetRepo.getAssets()
                .onSuccess { apiAssets = it }
                .onFailure { apiError = it.message }
        } catch (e: Exception) {
            // Falls back to a translated message when the exception carries none, so the header
            // never shows a null error.
            apiError = e.message ?: LanguageManager.t("common.loadFailed")
        }
        apiLoading = false
        // Auto-refresh every 30s while on this page
        while (isActive && TokenManager.isLoggedIn()) {
            delay(30_000)
            if (!isActive) break
            try { assetRepo.getAssets().onSuccess { apiAssets = it } } catch (e: Exception) {
            Log.e("CEX", "error in AssetsPage.kt", e) }
        }
    }

    // Load logs on demand
    LaunchedEffect(loginVersion, assetTab) {
        if (!TokenManager.isLoggedIn()) return@LaunchedEffect
        if (assetTab == 1) {
            try {
                val logResp = ApiClient.cexApi.getAssetLogs(200)
                // The list is replaced only when code is 0 and data is present; any other response
                // leaves the previous assetLogs untouched.
                if (logResp.code == 0 && logResp.data != null) assetLogs = logResp.data.list
            } catch (e: Exception) {
            Log.e("CEX", "error in AssetsPage.kt", e) }
        }
    }

    // Only show tokens with balance > 0
    val tokens = remember(apiAssets) {
        apiAssets?.assets?.filter { (it.amount.toDoubleOrNull() ?: 0.0) > 0
            }?.map {
            // Keep the raw amount text if it can't be formatted
            val amount = try {
                String.format("%.8f", it.amount.toDouble())
            } catch (e: Exception) {
                it.amount
            }
            AssetToken(
                it.coin,
                amount,
                "$${it.value}",
                ""
            )
        } ?: emptyList()
    }

    // The dialog is declared after this list, outside it, so it overlays the whole page rather
    // than scrolling with the rows.
    LazyColumn(modifier = Modifier.fillMaxSize().background(C_BG)) {

        // Tab switcher: holdings / asset log
        item {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                listOf(LanguageManager.t("assets.overview"), LanguageManager.t("assets.logs")).forEachIndexed { i, label ->
                    Text(
                        label,
                        color = if (assetTab == i) C_TXT else C_TXT3,
                        fontSize = 16.sp,
                        fontWeight = if (assetTab == i) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier.clickable { assetTab = i },
                    )
                }
            }
        }

        // Total balance
        item {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text(LanguageManager.t("assets.totalValue"), color = C_TXT3, fontSize = 13.sp)
                // Branch order matters: logged-out wins, then loading shows "--", then an error
                // only when no data has ever arrived, else the total. Once apiAssets is set, later
                // errors are hidden behind the stale total.
                when {
                    !isLoggedIn -> TextButton(onClick = { onNavigate("login") }) { Text(LanguageManager.t("common.login")) }
                    apiLoading -> Text("--", color = C_TXT, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                    // A first load that failed shows its message rather than an empty total.
                    apiAssets == null && apiError != null -> Text(apiError ?: "", color = C_RED, fontSize = 14.sp)
                    else -> {
                        // Sums every asset's value, including zero-balance ones hidden from the
                        // token rows. Each value goes through toString and a parse, and anything
                        // non-numeric counts as 0. For example, values 12.5 and "abc" give
                        // "$12.50".
                        val total = apiAssets?.assets?.sumOf { it.value.toString().toDoubleOrNull() ?: 0.0 } ?: 0.0
                        Text(
                            if (showBalance) "$" + String.format("%.2f", total) else "****",
                            color = C_TXT,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.clickable { showBalance = !showBalance },
                        )
                    }
                }
            }
        }

        // Deposit / withdraw / transfer actions
        item {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                // Each action sends a logged-out user to the login route instead of the requested
                // screen.
                TextButton(onClick = { if (isLoggedIn) onNavigate("deposit") else onNavigate("login") }) { Text(LanguageManager.t("assetLog.deposit")) }
                TextButton(onClick = { if (isLoggedIn) onNavigate("withdraw") else onNavigate("login") }) { Text(LanguageManager.t("assetLog.withdraw")) }
                TextButton(onClick = { if (isLoggedIn) onTransfer() else onNavigate("login") }) { Text(LanguageManager.t("assetLog.transfer")) }
            }
        }

        item {
            TextButton(onClick = { onNavigate("pnl") }, modifier = Modifier.padding(horizontal = 8.dp)) {
                Text(LanguageManager.t("assetLog.pnl"), color = C_TXT)
            }
        }

        item {
            // Counts every asset the API returned, including zero-balance ones, so this number can
            // exceed the rows listed below.
            val coinCount = apiAssets?.assets?.size ?: 0
            Text("${LanguageManager.t("assets_coin")}: $coinCount", color = C_TXT3, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp))
        }

        if (assetTab == 0) {
            if (isLoggedIn && tokens.isNotEmpty()) {
                item {
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(LanguageManager.t("assets_coin"), color = C_TXT3, fontSize = 12.sp)
                        Text(LanguageManager.t("trade_total"), color = C_TXT3, fontSize = 12.sp)
                    }
                }
            }
            if (isLoggedIn && tokens.isNotEmpty()) {
                // The key joins the index and the coin name, so two entries with the same coin
                // name still get distinct keys.
                itemsIndexed(tokens, key = { idx, t -> "$idx-${t.name}" }) { _, token ->
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(token.name, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        Column(horizontalAlignment = Alignment.End) {
                            Text(token.amount, color = C_TXT, fontSize = 14.sp)
                            Text(token.value, color = C_TXT3, fontSize = 12.sp)
                        }
                    }
                }
            }
            if (isLoggedIn) {
                item {
                    if (apiAssets?.assets.isNullOrEmpty()) {
                        Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                    }
                }
            }
        } else {
            // Log type filter: all / deposit / withdraw / trade / fee
            item {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    listOf(
                        LanguageManager.t("common.all"),
                        LanguageManager.t("assetLog.deposit"),
                        LanguageManager.t("assetLog.withdraw"),
                        LanguageManager.t("assetLog.trade"),
                        LanguageManager.t("assetLog.fee"),
                    ).forEachIndexed { i, label ->
                        Text(
                            label,
                            color = if (logTypeFilter == i) C_TXT else C_TXT3,
                            fontSize = 13.sp,
                            fontWeight = if (logTypeFilter == i) FontWeight.Bold else FontWeight.Normal,
                            modifier = Modifier.clickable { logTypeFilter = i },
                        )
                    }
                }
            }
            // Matches exact type strings. A type outside every group, for example "transfer_in",
            // appears only under All. Group 3 collects spot, contract, peer-to-peer and quick
            // trade types, and group 4 covers both "fee" and "trade_fee".
            val filteredLogs = when (logTypeFilter) {
                1 -> assetLogs.filter { it.type == "deposit" }
                2 -> assetLogs.filter { it.type == "withdraw" }
                3 -> assetLogs.filter {
                    it.type in listOf(
                        "trade", "trade_buy", "trade_sell", "pnl", "contract_pnl", "contract_win", "contract_lose",
                        "p2p_buy", "p2p_sell", "p2p_unfreeze", "c2c_buy", "c2c_sell", "c2c_cancel",
                        "quick_buy", "quick_sell", "quick_cancel",
                    )
                }
                4 -> assetLogs.filter { it.type == "fee" || it.type == "trade_fee" }
                else -> assetLogs
            }
            if (filteredLogs.isEmpty()) {
                item {
                    Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                }
            } else {
                // Rows are addressed by position with no stable key, so a re-filter rebinds rows
                // by index.
                items(filteredLogs.size) { idx ->
                    val log = filteredLogs[idx]
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { selectedLog = log }.padding(horizontal = 16.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Column {
                            Text(log.type, color = C_TXT, fontSize = 14.sp)
                            Text(log.createdAt, color = C_TXT3, fontSize = 12.sp)
                        }
                        // Negative amounts already print their own minus, so only "+" is added.
                        // Zero counts as income and shows green. For example, -1.5 USDT renders
                        // red as "-1.500000 USDT".
                        Text(
                            "${if (log.amount >= 0) "+" else ""}${String.format("%.6f", log.amount)} ${log.coin}",
                            color = if (log.amount >= 0) C_GREEN else C_RED,
                            fontSize = 14.sp,
                        )
                    }
                }
            }
        }

        item { Spacer(modifier = Modifier.height(80.dp)) }

    } // End LazyColumn

    // ── Asset Log Detail Dialog ──
    selectedLog?.let { log ->
        val isIncome = log.amount >= 0
        // Maps known log types to translated labels, with some pairs sharing one label, such as
        // p2p_buy and c2c_buy. Any unmapped type is shown as its raw string.
        val typeName = when (log.type) {
            "deposit" -> LanguageManager.t("assetLog.deposit")
            "withdraw" -> LanguageManager.t("assetLog.withdraw")
            "trade" -> LanguageManager.t("assetLog.trade")
            "trade_buy" -> LanguageManager.t("assetLog.buy")
            "trade_sell" -> LanguageManager.t("assetLog.sell")
            "transfer" -> LanguageManager.t("assetLog.transfer")
            "transfer_in" -> LanguageManager.t("assetLog.transferIn")
            "transfer_out" -> LanguageManager.t("assetLog.transferOut")
            "earn_subscribe" -> LanguageManager.t("assetLog.earnSubscribe")
            "earn_redeem" -> LanguageManager.t("assetLog.earnRedeem")
            "earn_interest" -> LanguageManager.t("assetLog.earnInterest")
            "internal_send" -> LanguageManager.t("assetLog.internalSend")
            "internal_receive" -> LanguageManager.t("assetLog.internalReceive")
            "option_order" -> LanguageManager.t("assetLog.optionOrder")
            "option_settle" -> LanguageManager.t("assetLog.optionSettle")
            "option_refund" -> LanguageManager.t("assetLog.optionRefund")
            "option_pnl" -> LanguageManager.t("assetLog.optionPnl")
            "option_win" -> LanguageManager.t("assetLog.optionWin")
            "option_lose" -> LanguageManager.t("assetLog.optionLoss")
            "contract_lose" -> LanguageManager.t("assetLog.contractLoss")
            "contract_pnl" -> LanguageManager.t("assetLog.contractPnl")
            "contract_win" -> LanguageManager.t("assetLog.contractWin")
            "contract_fee" -> LanguageManager.t("assetLog.contractFee")
            "agent_commission" -> LanguageManager.t("assetLog.agentCommission")
            "quick_buy" -> LanguageManager.t("assetLog.quickBuy")
            "quick_sell" -> LanguageManager.t("assetLog.quickSell")
            "quick_cancel" -> LanguageManager.t("assetLog.quickCancel")
            "stock_buy" -> LanguageManager.t("assetLog.stockBuy")
            "stock_sell" -> LanguageManager.t("assetLog.stockSell")
            "stock_fee" -> LanguageManager.t("assetLog.stockFee")
            "stock_transfer_in" -> LanguageManager.t("assetLog.stockTransferIn")
            "stock_transfer_out" -> LanguageManager.t("assetLog.stockTransferOut")
            "p2p_buy", "c2c_buy" -> LanguageManager.t("assetLog.c2cBuy")
            "p2p_sell", "c2c_sell" -> LanguageManager.t("assetLog.c2cSell")
            "p2p_unfreeze" -> LanguageManager.t("assetLog.c2cUnfreeze")
            "p2p_timeout_unfreeze" -> LanguageManager.t("assetLog.c2cTimeoutUnfreeze")
            "c2c_cancel" -> LanguageManager.t("assetLog.c2cCancel")
            "otc_bond_deposit" -> LanguageManager.t("assetLog.bondDeposit")
            "otc_bond_freeze" -> LanguageManager.t("assetLog.bondFreeze")
            "otc_bond_refund" -> LanguageManager.t("assetLog.bondRefund")
            "bond" -> LanguageManager.t("assetLog.bond")
            "appeal_refund" -> LanguageManager.t("assetLog.appealRefund")
            "appeal_receive" -> LanguageManager.t("assetLog.appealReceive")
            "appeal_release" -> LanguageManager.t("assetLog.appealRelease")
            "strategy_subscribe" -> LanguageManager.t("assetLog.strategySub")
            "strategy_unsubscribe" -> LanguageManager.t("assetLog.strategyUnsub")
            "swap_in" -> LanguageManager.t("assetLog.swapIn")
            "swap_out" -> LanguageManager.t("assetLog.swapOut")
            "swap_fee" -> LanguageManager.t("assetLog.swapFee")
            "fee" -> LanguageManager.t("assetLog.fee")
            "trade_fee" -> LanguageManager.t("assetLog.tradeFee")
            "pnl" -> LanguageManager.t("assetLog.pnl")
            "reward" -> LanguageManager.t("assetLog.reward")
            "refund" -> LanguageManager.t("assetLog.refund")
            else -> log.type
        }
        // Both the outside-tap dismissal and the confirm button clear selectedLog, which removes
        // the dialog on the next composition.
        AlertDialog(
            onDismissRequest = { selectedLog = null },
            confirmButton = { TextButton(onClick = { selectedLog = null }) { Text(LanguageManager.t("common.confirm")) } },
            title = { Text(typeName, color = C_TXT, fontWeight = FontWeight.Bold) },
            text = {
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    DetailRow(LanguageManager.t("assets_logType"), typeName)
                    DetailRow(LanguageManager.t("assets_coin"), log.coin)
                    DetailRow(LanguageManager.t("trade_total"), "${if (isIncome) "+" else ""}${String.format("%.6f", log.amount)} ${log.coin}")
                    DetailRow(LanguageManager.t("assets_logTime"), log.createdAt)
                    if (log.remark.isNotEmpty()) DetailRow(LanguageManager.t("assets.logStatus"), log.remark)
                }
            },
            containerColor = C_BG,
        )
    }
}

/**
 * Two-column line for the dialog: the muted label sits left and the value right, both top-aligned
 * so wrapped values stay level with their label.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = C_TXT3, fontSize = 13.sp)
        Text(value, color = C_TXT, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Draws a small balance sparkline over the whole canvas size. The colour follows the sign of pnl,
 * green for zero or above and red below, whether or not the history has enough points to draw.
 */
@Composable
internal fun PnlMiniChart(points: List<PnlChartPoint>, pnl: Double, modifier: Modifier = Modifier) {
    val color = if (pnl >= 0) C_GREEN else C_RED
    Canvas(modifier = modifier) {
        val w = size.width; val h = size.height
        // At least two points are needed because stepX divides the width by size minus one.
        if (points.size >= 2) {
            // ── Real chart from balance history ──
            val balances = points.map { it.balance.toFloat() }
            val minV = balances.min(); val maxV = balances.max()
            // The spread is floored at 1 so a flat history does not divide by zero. For example,
            // balances 100 and 100.5 use range 1, so the second point rises only halfway through
            // the drawing band.
            val range = max(maxV - minV, 1f)
            val stepX = w / (points.size - 1)

            // Build path
            val path = Path()
            for (i in balances.indices) {
                val x = stepX * i
                // Maps the minimum to 90% of the height and the maximum to 10%, leaving a 10%
                // margin top and bottom. With h = 100, min gives y = 90 and max gives y = 10.
                val y = h - ((balances[i] - minV) / range) * h * 0.8f - h * 0.1f
                if (i == 0) path.moveTo(x, y)
                else {
                    val px = stepX * (i - 1); val py = h - ((balances[i-1] - minV) / range) * h * 0.8f - h * 0.1f
                    // Both control points sit a third of the way in from each end and keep the y
                    // of their own endpoint, giving flat tangents at every data point and a smooth
                    // curve between them.
                    path.cubicTo(px + (x - px) / 3f, py, x - (x - px) / 3f, y, x, y)
                }
            }
            // Fill under curve
            val fillPath = Path().apply { addPath(path); lineTo(w, h); lineTo(0f, h); close() }
            drawPath(fillPath, color.copy(alpha = 0.1f))
            drawPath(path, color, style = Stroke(width = 2f))
        } else {
            // ── Fallback: flat line placed by the sign of the PnL ──
            val base = if (pnl > 0) 0.65f else if (pnl < 0) 0.35f else 0.5f
            val stepX = w / 8f
            val path = Path()
            // Nine points over eight steps span the full width from x = 0 to x = w.
            for (i in 0..8) {
                val x = stepX * i; val y = (1f - base) * h
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            drawPath(path, color, style = Stroke(width = 2f))
        }
    }
}

package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.OptionStatsData
import com.beltavex.app.data.model.PositionItem
import com.beltavex.app.data.repository.MarketRepository
import kotlinx.coroutines.launch

@Composable
fun OptionPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    Column(Modifier.fillMaxSize().background(C_BG)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(32.dp).clickable { onBack() }, contentAlignment = Alignment.Center) { IcoArrow(Modifier.size(22.dp)) }
            Text(LanguageManager.t("option_title"), color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 12.dp))
        }
        OptionContent("BTCUSDT", showToast, null)
    }
}

/** Binary options on a symbol: price, call/put with amount and expiry, stats and open positions (also the trade tab's mode 3). */
@Composable
fun OptionContent(symbol: String, showToast: (String) -> Unit, onLogin: (() -> Unit)?) {
    var sym by remember(symbol) { mutableStateOf(symbol) }
    var symbols by remember { mutableStateOf(listOf(symbol)) }
    var price by remember { mutableStateOf(0.0) }
    var stats by remember { mutableStateOf(OptionStatsData()) }
    var positions by remember { mutableStateOf<List<PositionItem>>(emptyList()) }
    var usdt by remember { mutableStateOf(0.0) }
    var dir by remember { mutableStateOf("call") }
    var expiry by remember { mutableIntStateOf(300) }
    var amount by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var reload by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val api = ApiClient.cexApi
    LaunchedEffect(Unit) { MarketRepository().getTickers().filter { it.quote == "USDT" }.map { it.symbol }.let { if (it.isNotEmpty()) symbols = it } }
    LaunchedEffect(sym, reload) {
        try {
            api.getOptionPrice(sym).let { if (it.code == 0 && it.data != null) price = it.data.price }
            if (TokenManager.isLoggedIn()) {
                api.getOptionStats().let { if (it.code == 0 && it.data != null) stats = it.data }
                api.getOptionPositions().let { if (it.code == 0 && it.data != null) positions = it.data }
                api.getAssets().let { r -> if (r.code == 0 && r.data != null) usdt = r.data.find { it.accountType == "spot" && it.coin == "USDT" }?.available?.toDoubleOrNull() ?: 0.0 }
            }
        } catch (e: Exception) { Log.e("CEX", "error in OptionPage.kt", e) }
    }
    val amt = amount.toDoubleOrNull() ?: 0.0
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    symbols.forEach { s -> TradeChip(s.removeSuffix("USDT"), s == sym) { sym = s; msg = null } }
                }
                Row(verticalAlignment = Alignment.Bottom) {
                    Text("${LanguageManager.t("trade_currentPrice")} ", color = C_TXT3, fontSize = 12.sp)
                    Text(tradeNum(price, 4), color = C_TXT, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Text("${LanguageManager.t("option_payout")} ${tradeNum(stats.payoutRatio * 100, 1)}%", color = C_ORANGE, fontSize = 13.sp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TradeChip(LanguageManager.t("option_call"), dir == "call", Modifier.weight(1f), C_GREEN) { dir = "call" }
                    TradeChip(LanguageManager.t("option_put"), dir == "put", Modifier.weight(1f), C_RED) { dir = "put" }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    listOf(300 to "trade_period5m", 900 to "trade_period15m", 3600 to "option_expiry1h").forEach { (s, k) -> TradeChip(LanguageManager.t(k), expiry == s) { expiry = s } }
                }
                TradeField(amount, "${LanguageManager.t("option_amount")} (USDT)") { amount = it; msg = null }
                Row {
                    Text("${LanguageManager.t("trade_availableLabel")} ${tradeNum(usdt, 2)} USDT", color = C_TXT3, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    Text("${LanguageManager.t("option_revenue")} ${tradeNum(amt * stats.payoutRatio, 2)} USDT", color = C_GREEN, fontSize = 12.sp)
                }
                msg?.let { Text(it, color = C_RED, fontSize = 13.sp) }
                Button(onClick = {
                    if (!TokenManager.isLoggedIn()) { msg = LanguageManager.t("common_loginToView"); onLogin?.invoke(); return@Button }
                    if (amt <= 0) { msg = LanguageManager.t("trade_enterValidQty"); return@Button }
                    if (amt > usdt) { msg = LanguageManager.t("transfer_insufficient"); return@Button }
                    busy = true
                    scope.launch {
                        try {
                            val resp = api.placeOptionOrder(mapOf("symbol" to sym, "direction" to dir, "amount" to amt, "expiry" to expiry))
                            if (resp.code == 0) { msg = null; amount = ""; showToast(LanguageManager.t("option_orderSuccessWaitSettle")); reload++ }
                            else msg = resp.message.ifEmpty { LanguageManager.t("trade_orderFailedMsg") }
                        } catch (e: Exception) { Log.e("CEX", "error in OptionPage.kt", e); msg = LanguageManager.t("common_networkError") }
                        busy = false
                    }
                }, enabled = !busy, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (dir == "call") C_GREEN else C_RED)) {
                    Text("${LanguageManager.t(if (dir == "call") "option_call" else "option_put")} ${sym.removeSuffix("USDT")}", color = Color.White, fontWeight = FontWeight.Bold)
                }
                if (TokenManager.isLoggedIn()) Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(C_CARD).padding(12.dp)) {
                    listOf("option_winRate" to "${tradeNum(stats.winRate, 1)}%", "option_totalPnl" to tradeNum(stats.totalPnl, 2), "trade_tradeCountLabel" to "${stats.totalTrades}").forEach { (k, v) ->
                        Column(Modifier.weight(1f)) { Text(LanguageManager.t(k), color = C_TXT3, fontSize = 11.sp); Text(v, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                    }
                }
                Text(LanguageManager.t("trade_positionsTab"), color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                if (positions.isEmpty()) Text(LanguageManager.t("trade_noPositions"), color = C_TXT3, fontSize = 13.sp)
            }
        }
        items(positions.size, key = PositionItemsKey({ (it as PositionItem).id }, positions), contentType = PositionItemsContentType(PositionItemsDefaultKey, positions)) { i ->
            val p = positions[i]; val pc = if (p.unrealizedPnl >= 0) C_GREEN else C_RED
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).clip(RoundedCornerShape(10.dp)).background(C_CARD).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("${p.symbol} ${LanguageManager.t(if (p.side == "call") "option_call" else "option_put")}", color = if (p.side == "call") C_GREEN else C_RED, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("${LanguageManager.t("option_amount")} ${p.quantity} · ${LanguageManager.t("trade_entryPrice")} ${p.entryPrice} · ${LanguageManager.t("trade_markPrice")} ${p.markPrice}", color = C_TXT2, fontSize = 11.sp)
                }
                Text((if (p.unrealizedPnl >= 0) "+" else "") + tradeNum(p.unrealizedPnl, 2), color = pc, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

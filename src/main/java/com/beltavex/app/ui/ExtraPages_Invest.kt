package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.ApiResponse
import com.beltavex.app.data.model.FollowInfo
import com.beltavex.app.data.model.Strategy
import com.beltavex.app.data.model.StrategySubscription
import com.beltavex.app.data.model.TraderInfo
import kotlinx.coroutines.launch

// Pieces shared by the Web3, copy trading and strategy pages.
@Composable
fun investHeader(title: String, onBack: () -> Unit) = Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
    Box(Modifier.size(32.dp).clickable { onBack() }, contentAlignment = Alignment.Center) { IcoArrow(Modifier.size(22.dp)) }
    Spacer(Modifier.width(12.dp))
    Text(title, color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun investChip(text: String, sel: Boolean, onClick: () -> Unit) =
    Box(Modifier.clip(RoundedCornerShape(50)).background(if (sel) C_TXT else C_CARD).clickable { onClick() }.padding(horizontal = 14.dp, vertical = 6.dp)) {
        Text(text, color = if (sel) Color.White else C_TXT2, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }

@Composable
fun investChips(items: List<Pair<String, String>>, sel: String, onSelect: (String) -> Unit) =
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) { items.forEach { (k, l) -> investChip(l, k == sel) { onSelect(k) } } }

@Composable
fun investCard(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) =
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).let { m -> onClick?.let { m.clickable { it() } } ?: m },
        shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
    }

// One labelled figure sharing a row's width.
@Composable
fun investStat(scope: RowScope, label: String, value: String, color: Color = C_TXT) = with(scope) {
    Column(Modifier.weight(1f)) { Text(label, color = C_TXT3, fontSize = 11.sp); Text(value, color = color, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
}

@Composable
fun investField(value: String, onChange: (String) -> Unit, label: String) = OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), singleLine = true,
    label = { Text(label, color = C_TXT3) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))

@Composable
fun investButton(text: String, enabled: Boolean = true, onClick: () -> Unit) = Button(onClick, Modifier.fillMaxWidth(), enabled = enabled,
    shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(containerColor = C_TXT)) { Text(text, color = Color.White) }

@Composable
fun investMsg(msg: Pair<String, Boolean>?) = msg?.let { (m, ok) -> Text(m, color = if (ok) C_GREEN else C_RED, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) }

@Composable
fun investNote(text: String) = Text(text, color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp))

@Composable
fun investTitle(text: String) = Text(text, color = C_TXT, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp))

// Runs a change: [ok] on success, else the server's message (or [fail]).
suspend fun investCall(ok: String, fail: String, call: suspend () -> ApiResponse<*>): Pair<String, Boolean> = try {
    val resp = call()
    if (resp.code == 0) LanguageManager.t(ok) to true else resp.message.ifEmpty { LanguageManager.t(fail) } to false
} catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); LanguageManager.t(fail) to false }

fun Map<String, Any>.investStr(k: String) = this[k]?.toString() ?: ""

// A token of a wallet: symbol and holding, price and 24h change.
@Composable
fun web3TokenRow(t: TokenData) = Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
    Column(Modifier.weight(1f)) { Text(t.name, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Bold); Text(t.volume, color = C_TXT3, fontSize = 12.sp) }
    Column(horizontalAlignment = Alignment.End) { Text("$${t.price}", color = C_TXT, fontSize = 14.sp); Text(t.change, color = if (t.up) C_GREEN else C_RED, fontSize = 12.sp) }
}

@Composable
fun Web3Page(onBack: () -> Unit, showToast: (String) -> Unit) {
    val clip = LocalClipboardManager.current
    var wallets by remember { mutableStateOf<List<Map<String, Any>>?>(null) }
    var wallet by remember { mutableIntStateOf(0) }
    var chains by remember { mutableStateOf<List<String>>(emptyList()) }
    var chain by remember { mutableStateOf("") }
    var tokens by remember { mutableStateOf<List<String>>(emptyList()) }
    var from by remember { mutableStateOf("") }
    var to by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var slip by remember { mutableStateOf("0.5") }
    var quote by remember { mutableStateOf<Map<String, Any>?>(null) }
    // note: wallet and dApp notices; msg: the swap's
    var note by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()
    val soon = { note = LanguageManager.t("web3_comingSoon") to false }

    LaunchedEffect(Unit) {
        if (!loggedIn) return@LaunchedEffect
        try {
            val resp = ApiClient.cexApi.getWeb3Wallets()
            if (resp.code == 0 && resp.data != null) wallets = resp.data
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    // "" lists every chain's tokens: the networks come from it, then each chain's own list.
    LaunchedEffect(chain) {
        try {
            val resp = ApiClient.cexApi.getWeb3SwapTokens(chain)
            if (resp.code == 0 && resp.data != null) {
                if (chain.isEmpty()) { chains = resp.data.map { it.investStr("chain") }.distinct(); chain = chains.firstOrNull() ?: "" }
                else { tokens = resp.data.map { it.investStr("symbol") }; from = tokens.getOrElse(0) { "" }; to = tokens.getOrElse(1) { "" }; quote = null }
            }
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        investHeader(LanguageManager.t("nav_web3"), onBack)
        investMsg(note)
        investTitle(LanguageManager.t("web3_wallet"))
        val ws = wallets
        when {
            !loggedIn -> investNote(LanguageManager.t("common_loginToView"))
            ws == null -> investNote(LanguageManager.t("common_loading"))
            ws.isEmpty() -> investCard {
                Text(LanguageManager.t("web3_noWallet"), color = C_TXT2, fontSize = 13.sp)
                // A wallet that signs on a chain is not part of this app.
                investButton(LanguageManager.t("web3_connectWallet"), onClick = soon)
            }
            else -> {
                if (ws.size > 1) Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { investChips(ws.indices.map { "$it" to ws[it].investStr("name") }, "$wallet") { wallet = it.toInt() } }
                val w = ws[wallet.coerceIn(ws.indices)]
                val addr = w.investStr("address")
                investCard {
                    Text("${w.investStr("name")} · ${w.investStr("chain")}", color = C_TXT2, fontSize = 12.sp)
                    Text(if (addr.length > 14) addr.take(8) + "…" + addr.takeLast(6) else addr, color = C_TXT, fontSize = 13.sp,
                        modifier = Modifier.clickable { clip.setText(AnnotatedString(addr)); note = LanguageManager.t("web3_copied") to true })
                    Text(LanguageManager.t("web3_walletBalance"), color = C_TXT3, fontSize = 11.sp)
                    Text("$${w.investStr("balance")}", color = C_TXT, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Box(Modifier.weight(1f)) { investButton(LanguageManager.t("web3_send"), onClick = soon) }
                        Box(Modifier.weight(1f)) { investButton(LanguageManager.t("web3_receive")) { clip.setText(AnnotatedString(addr)); note = LanguageManager.t("web3_copied") to true } }
                    }
                    (w["tokens"] as? List<*>)?.filterIsInstance<Map<String, Any>>()?.forEach { t ->
                        val ch = t.investStr("change").toDoubleOrNull() ?: 0.0
                        web3TokenRow(TokenData(t.investStr("symbol"), t.investStr("price"), String.format("%+.2f%%", ch), ch >= 0, "${t.investStr("amount")} · $${t.investStr("value")}"))
                    }
                }
            }
        }

        investTitle(LanguageManager.t("web3_tokenSwap"))
        investCard {
            Text(LanguageManager.t("web3_supportedNetworks"), color = C_TXT3, fontSize = 11.sp)
            investChips(chains.map { it to it }, chain) { if (it != chain) { chain = it; msg = null } }
            Text(LanguageManager.t("convert_from"), color = C_TXT3, fontSize = 11.sp)
            investChips(tokens.map { it to it }, from) { from = it; quote = null; msg = null }
            Text(LanguageManager.t("web3_receive"), color = C_TXT3, fontSize = 11.sp)
            investChips(tokens.map { it to it }, to) { to = it; quote = null; msg = null }
            investField(amount, { amount = it; quote = null; msg = null }, "${LanguageManager.t("assets_logAmount")} ($from)")
            Text(LanguageManager.t("web3_slippage"), color = C_TXT3, fontSize = 11.sp)
            investChips(listOf("0.5", "1", "3").map { it to "$it%" }, slip) { slip = it; quote = null }
            investButton(LanguageManager.t(if (busy) "web3_getting" else "web3_getQuote"), !busy) {
                if (amount.isBlank()) { msg = LanguageManager.t("transfer_inputAmount") to false; return@investButton }
                busy = true
                scope.launch {
                    val failed = LanguageManager.t("web3_getQuoteFailed")
                    try {
                        val resp = ApiClient.cexApi.getWeb3SwapQuote(chain, from, to, amount.trim(), slip)
                        if (resp.code == 0 && resp.data != null) { quote = resp.data; msg = null }
                        else msg = (if (resp.message.isEmpty()) failed else "$failed: ${resp.message}") to false
                    } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); msg = failed to false }
                    busy = false
                }
            }
            msg?.let { (m, ok) -> Text(m, color = if (ok) C_GREEN else C_RED, fontSize = 13.sp) }
            quote?.let { q ->
                Text("≈ ${q.investStr("to_amount")} ${q.investStr("to")}", color = C_TXT, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("1 ${q.investStr("from")} ≈ ${q.investStr("price")} ${q.investStr("to")}", color = C_TXT2, fontSize = 12.sp)
                Row {
                    investStat(this, LanguageManager.t("web3_swapPriceImpact"), "${q.investStr("price_impact")}%")
                    investStat(this, "${LanguageManager.t("web3_slippage")} $slip%", "≥ ${q.investStr("min_received")}")
                }
            }
        }

        investTitle(LanguageManager.t("web3_trendingDefi"))
        // dApps open in a chain browser, which this app does not hold.
        listOf("web3_descExDex", "web3_descBscDex", "web3_descAggregator", "web3_descLending", "web3_dappBrowser").forEach { k ->
            investCard(onClick = soon) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(LanguageManager.t(k), color = C_TXT, fontSize = 14.sp, modifier = Modifier.weight(1f)); IcoArrow(Modifier.size(14.dp))
                }
            }
        }
        Spacer(Modifier.size(24.dp))
    }
}

@Composable
fun CopyTradePage(onBack: () -> Unit, showToast: (String) -> Unit) {
    // 0 traders, 1 my follows
    var tab by remember { mutableIntStateOf(0) }
    var sort by remember { mutableStateOf("roi") }
    var traders by remember { mutableStateOf<List<TraderInfo>?>(null) }
    var follows by remember { mutableStateOf<List<FollowInfo>>(emptyList()) }
    // The trader whose follow form is open.
    var pick by remember { mutableIntStateOf(-1) }
    var amount by remember { mutableStateOf("") }
    var mul by remember { mutableStateOf("1") }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var version by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    LaunchedEffect(sort, version) {
        try {
            val resp = ApiClient.cexApi.getTraders(sort)
            if (resp.code == 0 && resp.data != null) traders = resp.data.list
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    LaunchedEffect(version) {
        if (!loggedIn) return@LaunchedEffect
        try {
            val resp = ApiClient.cexApi.getMyFollows()
            if (resp.code == 0 && resp.data != null) follows = resp.data.list
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    fun act(ok: String, call: suspend () -> ApiResponse<*>) = scope.launch {
        val r = investCall(ok, "common_operationFailed", call)
        msg = r; if (r.second) { version++; pick = -1; amount = "" }
        showToast(r.first)
    }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        investHeader(LanguageManager.t("copy_title"), onBack)
        Box(Modifier.padding(horizontal = 16.dp)) {
            investChips(listOf("0" to LanguageManager.t("copy_traders"), "1" to LanguageManager.t("copy_following")), "$tab") { tab = it.toInt(); msg = null }
        }
        if (pick < 0) investMsg(msg)
        if (tab == 0) {
            Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                investChips(listOf("roi" to "copy_roi", "win_rate" to "copy_winRate", "followers" to "copy_followers").map { it.first to LanguageManager.t(it.second) }, sort) { sort = it }
            }
            val l = traders
            if (l == null) investNote(LanguageManager.t("common_loading")) else if (l.isEmpty()) investNote(LanguageManager.t("copy_noTraders"))
            l?.forEachIndexed { i, tr ->
                investCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("#${i + 1}  ${tr.name}", color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        if (follows.any { it.traderId == tr.id }) Text(LanguageManager.t("copy_followed"), color = C_GREEN, fontSize = 13.sp)
                        else Text(LanguageManager.t("copy_follow"), color = C_BLUE, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clickable {
                            if (!loggedIn) msg = LanguageManager.t("common_loginToView") to false else { pick = if (pick == tr.id) -1 else tr.id; msg = null }
                        })
                    }
                    tr.description?.takeIf { it.isNotEmpty() }?.let { Text(it, color = C_TXT2, fontSize = 12.sp) }
                    Row {
                        investStat(this, LanguageManager.t("copy_roi"), String.format("%+.2f%%", tr.roi), if (tr.roi >= 0) C_GREEN else C_RED)
                        investStat(this, LanguageManager.t("copy_winRate"), String.format("%.1f%%", tr.winRate))
                        investStat(this, LanguageManager.t("copy_followers"), "${tr.followers} ${LanguageManager.t("copy_people")}")
                    }
                    Text("${LanguageManager.t("pnl_profit")} ${String.format("%,.2f", tr.totalPnl)} USDT · ${tr.tradeCount} ${LanguageManager.t("copy_openTrades")}", color = C_TXT3, fontSize = 11.sp)
                    if (pick == tr.id) {
                        investField(amount, { amount = it; msg = null }, "${LanguageManager.t("copy_followAmount")} (USDT)")
                        investField(mul, { mul = it }, LanguageManager.t("copy_multiplier"))
                        investButton(LanguageManager.t("common_confirm")) {
                            if (amount.isBlank()) msg = LanguageManager.t("transfer_inputAmount") to false
                            else act("copy_followed") { ApiClient.cexApi.follow(mapOf("trader_id" to "${tr.id}", "amount" to amount.trim(), "mul" to mul.trim().ifEmpty { "1" })) }
                        }
                        investMsg(msg)
                    }
                }
            }
        } else {
            if (!loggedIn) investNote(LanguageManager.t("common_loginToView")) else if (follows.isEmpty()) investNote(LanguageManager.t("common_noData"))
            follows.forEach { f ->
                investCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(f.traderName, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text(LanguageManager.t("trade_unfollowBtn"), color = C_RED, fontSize = 13.sp, modifier = Modifier.clickable {
                            act("copy_unfollowSuccess") { ApiClient.cexApi.unfollow(f.id) }
                        })
                    }
                    Row {
                        investStat(this, LanguageManager.t("copy_copyAmount"), "${f.amount} USDT")
                        investStat(this, LanguageManager.t("copy_multiplier"), "${f.mul}x")
                    }
                }
            }
        }
    }
}

@Composable
fun StrategyPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var list by remember { mutableStateOf<List<Strategy>?>(null) }
    var subs by remember { mutableStateOf<List<StrategySubscription>>(emptyList()) }
    var detail by remember { mutableStateOf<Strategy?>(null) }
    var amount by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var version by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    LaunchedEffect(version) {
        try {
            val resp = ApiClient.cexApi.getStrategies()
            if (resp.code == 0 && resp.data != null) list = resp.data
            if (loggedIn) {
                val s = ApiClient.cexApi.getMySubscriptions()
                if (s.code == 0 && s.data != null) subs = s.data
            }
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    fun open(id: Int) = scope.launch {
        try {
            val resp = ApiClient.cexApi.getStrategy(id)
            if (resp.code == 0 && resp.data != null) { detail = resp.data; amount = ""; msg = null }
            else msg = resp.message.ifEmpty { LanguageManager.t("common_loadFailed") } to false
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); msg = LanguageManager.t("common_loadFailed") to false }
    }
    fun act(ok: String, fail: String, call: suspend () -> ApiResponse<*>) = scope.launch {
        val r = investCall(ok, fail, call)
        msg = r; if (r.second) { version++; detail = null }
        showToast(r.first)
    }
    val apy = { s: Strategy -> String.format("%.2f%%", s.expectedRoi) }
    val kind = { s: Strategy -> if (s.type == "grid") LanguageManager.t("strategy_grid") else s.type }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        investHeader(detail?.name ?: LanguageManager.t("strategy_title")) { if (detail != null) { detail = null; msg = null } else onBack() }
        val d = detail
        if (d != null) {
            val min = d.minAmount.toDoubleOrNull() ?: 0.0
            investCard {
                Text("${kind(d)} · ${d.coin}", color = C_TXT3, fontSize = 12.sp)
                if (d.description.isNotEmpty()) Text(d.description, color = C_TXT2, fontSize = 13.sp)
                Row {
                    investStat(this, LanguageManager.t("strategy_expectedApy"), apy(d), C_GREEN)
                    investStat(this, LanguageManager.t("strategy_minInvest"), "${d.minAmount} ${d.coin}")
                }
                if (d.createdAt.isNotEmpty()) Text("${LanguageManager.t("strategy_createdTime")} ${d.createdAt.replace('T', ' ')}", color = C_TXT3, fontSize = 11.sp)
                investField(amount, { amount = it; msg = null }, "${LanguageManager.t("strategy_investment")} (${d.coin})")
                investButton(LanguageManager.t("strategy_create")) {
                    val a = amount.trim().toDoubleOrNull()
                    msg = when {
                        !loggedIn -> LanguageManager.t("common_loginToView") to false
                        a == null -> LanguageManager.t("transfer_inputAmount") to false
                        a < min -> "${LanguageManager.t("strategy_minInvest")} ${d.minAmount} ${d.coin}" to false
                        else -> { act("strategy_createSuccess", "strategy_createFailed") { ApiClient.cexApi.subscribeStrategy(mapOf("strategy_id" to "${d.id}", "amount" to amount.trim())) }; null }
                    }
                }
            }
            investMsg(msg)
        } else {
            investMsg(msg)
            val l = list
            if (l == null) investNote(LanguageManager.t("common_loading")) else if (l.isEmpty()) investNote(LanguageManager.t("strategy_noStrategies"))
            l?.forEach { s ->
                investCard(onClick = { open(s.id) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(s.name, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text(kind(s), color = C_TXT2, fontSize = 11.sp)
                    }
                    Row {
                        investStat(this, LanguageManager.t("strategy_expectedApy"), apy(s), C_GREEN)
                        investStat(this, LanguageManager.t("strategy_minInvest"), "${s.minAmount} ${s.coin}")
                    }
                }
            }
            investTitle(LanguageManager.t("strategy_mySubscriptions"))
            if (!loggedIn) investNote(LanguageManager.t("common_loginToView")) else if (subs.isEmpty()) investNote(LanguageManager.t("common_noData"))
            subs.forEach { s ->
                val on = s.status == "active"
                investCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(s.strategyName, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text(LanguageManager.t(if (on) "strategy_running" else "strategy_stopped"), color = if (on) C_GREEN else C_TXT3, fontSize = 12.sp)
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        investStat(this, LanguageManager.t("strategy_subAmount"), s.amount)
                        investStat(this, LanguageManager.t("strategy_createdTime"), s.createdAt.replace('T', ' '))
                        if (on) Text(LanguageManager.t("strategy_stop"), color = C_RED, fontSize = 13.sp, modifier = Modifier.clickable {
                            act("strategy_stopped", "common_operationFailed") { ApiClient.cexApi.unsubscribeStrategy(s.id) }
                        })
                    }
                }
            }
            Spacer(Modifier.size(24.dp))
        }
    }
}

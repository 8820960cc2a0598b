package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.AccountBalance
import com.beltavex.app.data.model.DepositAddress
import com.beltavex.app.data.model.DepositLog
import com.beltavex.app.data.model.WithdrawLog
import kotlinx.coroutines.launch

/** Networks each coin is deposited and withdrawn on (no API lists them; the stand-in's seed-wallet.json has the same pairs). */
val WALLET_CHAINS = linkedMapOf("USDT" to listOf("TRC20", "ERC20", "BEP20"), "BTC" to listOf("BTC"), "ETH" to listOf("ERC20"),
    "SOL" to listOf("SOL"), "TRX" to listOf("TRC20"))

// Header with a back control, shared by the wallet pages.
@Composable
fun walletHeader(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(32.dp).semantics { contentDescription = LanguageManager.t("common_back") }.clickable { onBack() }, contentAlignment = Alignment.Center) {
            IcoArrow(Modifier.size(22.dp))
        }
        Spacer(Modifier.width(12.dp))
        Text(title, color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun walletLabel(text: String) = Text(text, color = C_TXT3, fontSize = 12.sp, modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 6.dp))

// A row of choice chips (coins or networks).
@Composable
fun walletChips(items: List<String>, sel: String, onSel: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items.forEach { c ->
            Box(Modifier.clip(RoundedCornerShape(50)).background(if (c == sel) C_TXT else C_CARD).clickable { onSel(c) }.padding(horizontal = 14.dp, vertical = 6.dp)) {
                Text(c, color = if (c == sel) Color.White else C_TXT2, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

// One history row: amount, details, status (green when done, red when refused).
@Composable
fun walletRecord(amount: String, detail: String, time: String, status: String, statusText: String) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 3.dp), shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(amount, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text(detail, color = C_TXT2, fontSize = 11.sp, maxLines = 1)
                Text(time, color = C_TXT3, fontSize = 11.sp)
            }
            Text(statusText, fontSize = 12.sp, color = when (status) { "completed" -> C_GREEN; "failed", "rejected" -> C_RED; else -> C_ORANGE })
        }
    }
}

// The status text of a deposit or withdrawal ("deposit_status_pending"), or the raw status when it has none.
fun walletStatus(kind: String, s: String) = "${kind}_status_$s".let { k -> LanguageManager.t(k).takeIf { it != k } ?: s }

// The spot balance rows of the user (empty on failure).
suspend fun walletSpot(): List<AccountBalance> = try {
    val resp = ApiClient.cexApi.getAssets()
    if (resp.code == 0 && resp.data != null) resp.data.filter { it.accountType == "spot" } else emptyList()
} catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); emptyList() }

@Composable
fun DepositPage(onBack: () -> Unit, showToast: (String) -> Unit, onNavigate: (String) -> Unit) {
    var coin by remember { mutableStateOf("USDT") }
    var chain by remember { mutableStateOf(WALLET_CHAINS.getValue("USDT").first()) }
    var addr by remember { mutableStateOf<DepositAddress?>(null) }
    var addrErr by remember { mutableStateOf<String?>(null) }
    var deposits by remember { mutableStateOf<List<DepositLog>>(emptyList()) }
    var spot by remember { mutableStateOf<List<AccountBalance>>(emptyList()) }
    var msg by remember { mutableStateOf<String?>(null) }
    val clipboard = LocalClipboardManager.current
    val loggedIn = TokenManager.isLoggedIn()

    // The address of the chosen coin and network: the server keeps one per user, coin and network.
    LaunchedEffect(coin, chain) {
        if (!loggedIn) return@LaunchedEffect
        addr = null; addrErr = null; msg = null
        try {
            val resp = ApiClient.cexApi.getDepositAddress(mapOf("coin" to coin, "chain" to chain))
            if (resp.code == 0 && resp.data != null) addr = resp.data
            else addrErr = resp.message.ifEmpty { LanguageManager.t("deposit_getAddressFailed") }
        } catch (e: Exception) {
            Log.e("CEX", "error in ExtraPages.kt", e); addrErr = LanguageManager.t("deposit_getAddressFailed")
        }
    }
    // History and balance
    LaunchedEffect(Unit) {
        if (!loggedIn) return@LaunchedEffect
        spot = walletSpot()
        try {
            val resp = ApiClient.cexApi.getDeposits()
            if (resp.code == 0 && resp.data != null) deposits = resp.data.list
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("deposit_title"), onBack)
        if (!loggedIn) { TextButton(onClick = { onNavigate("login") }, Modifier.padding(horizontal = 8.dp)) { Text(LanguageManager.t("common.login")) }; return@Column }
        walletLabel(LanguageManager.t("deposit_selectCoin"))
        walletChips(WALLET_CHAINS.keys.toList(), coin) { coin = it; chain = WALLET_CHAINS.getValue(it).first() }
        walletLabel(LanguageManager.t("deposit_selectNetwork"))
        walletChips(WALLET_CHAINS.getValue(coin), chain) { chain = it }
        Spacer(Modifier.height(12.dp))
        Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("$coin · ${LanguageManager.t("deposit_network")} $chain", color = C_TXT3, fontSize = 12.sp)
                val a = addr
                when {
                    a != null -> {
                        Text(a.address, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        Button(onClick = {
                            clipboard.setText(AnnotatedString(a.address))
                            msg = LanguageManager.t("deposit_addressCopied"); showToast(msg!!)
                        }, shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(containerColor = C_TXT)) {
                            Text(LanguageManager.t("deposit_copyAddress"), color = Color.White, fontSize = 13.sp)
                        }
                    }
                    addrErr != null -> Text(addrErr!!, color = C_RED, fontSize = 13.sp)
                    else -> Text(LanguageManager.t("common.loading"), color = C_TXT3, fontSize = 13.sp)
                }
                msg?.let { Text(it, color = C_GREEN, fontSize = 12.sp) }
            }
        }
        // Warning: only this coin on this network
        Text(LanguageManager.t("deposit_onlySupport").format(coin, chain) + " " + LanguageManager.t("deposit_warningOtherCoins"),
            color = C_ORANGE, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp))
        Text("${LanguageManager.t("assets_available")}: ${spot.find { it.coin == coin }?.available ?: "0"} $coin", color = C_TXT2, fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 16.dp))
        walletLabel(LanguageManager.t("deposit_history"))
        if (deposits.isEmpty()) Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp))
        deposits.forEach { d -> walletRecord("+${d.amount} ${d.coin}", "${d.chain} · ${d.address}", d.createdAt, d.status, walletStatus("deposit", d.status)) }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
fun WithdrawPage(onBack: () -> Unit, showToast: (String) -> Unit, onNavigate: (String) -> Unit) {
    var coin by remember { mutableStateOf("USDT") }
    var chain by remember { mutableStateOf(WALLET_CHAINS.getValue("USDT").first()) }
    var address by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var spot by remember { mutableStateOf<List<AccountBalance>>(emptyList()) }
    var records by remember { mutableStateOf<List<WithdrawLog>>(emptyList()) }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var submitting by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    suspend fun reload() {
        spot = walletSpot()
        try {
            val resp = ApiClient.cexApi.getWithdraws()
            if (resp.code == 0 && resp.data != null) records = resp.data.list
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    LaunchedEffect(Unit) { if (loggedIn) reload() }
    val avail = spot.find { it.coin == coin }?.available ?: "0"

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("withdraw_title"), onBack)
        if (!loggedIn) { TextButton(onClick = { onNavigate("login") }, Modifier.padding(horizontal = 8.dp)) { Text(LanguageManager.t("common.login")) }; return@Column }
        walletLabel(LanguageManager.t("deposit_selectCoin"))
        walletChips(WALLET_CHAINS.keys.toList(), coin) { coin = it; chain = WALLET_CHAINS.getValue(it).first(); amount = ""; msg = null }
        walletLabel(LanguageManager.t("deposit_selectNetwork"))
        walletChips(WALLET_CHAINS.getValue(coin), chain) { chain = it }
        walletLabel(LanguageManager.t("withdraw_address"))
        OutlinedTextField(address, { address = it; msg = null }, Modifier.fillMaxWidth().padding(horizontal = 16.dp), singleLine = true,
            placeholder = { Text(LanguageManager.t("withdraw_enterAddress"), color = C_TXT3) })
        walletLabel("${LanguageManager.t("assets_logAmount")} · ${LanguageManager.t("assets_available")}: $avail $coin")
        OutlinedTextField(amount, { amount = it; msg = null }, Modifier.fillMaxWidth().padding(horizontal = 16.dp), singleLine = true,
            placeholder = { Text(LanguageManager.t("withdraw_enterAmount"), color = C_TXT3) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            trailingIcon = { Text(LanguageManager.t("common_all"), color = C_TXT, fontSize = 12.sp, modifier = Modifier.clickable { amount = avail }.padding(8.dp)) })
        msg?.let { (m, ok) -> Text(m, color = if (ok) C_GREEN else C_RED, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) }
        Button(
            onClick = {
                val amt = amount.toDoubleOrNull()
                msg = when {
                    address.isBlank() -> LanguageManager.t("withdraw_enterAddress") to false
                    amt == null || amt <= 0 -> LanguageManager.t("withdraw_enterAmount") to false
                    amt > (avail.toDoubleOrNull() ?: 0.0) -> LanguageManager.t("transfer_insufficient") to false
                    else -> null
                }
                if (msg != null) return@Button
                submitting = true
                scope.launch {
                    try {
                        val resp = ApiClient.cexApi.requestWithdraw(mapOf("coin" to coin, "chain" to chain, "address" to address.trim(), "amount" to amount))
                        if (resp.code == 0) {
                            msg = LanguageManager.t("withdraw_submittedPending") to true; address = ""; amount = ""
                            reload()
                        } else msg = resp.message.ifEmpty { LanguageManager.t("withdraw_withdrawFailed") } to false
                    } catch (e: Exception) {
                        Log.e("CEX", "error in ExtraPages.kt", e); msg = LanguageManager.t("withdraw_withdrawFailed") to false
                    }
                    msg?.let { showToast(it.first) }
                    submitting = false
                }
            },
            enabled = !submitting, modifier = Modifier.fillMaxWidth().padding(16.dp).height(48.dp), shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = C_GREEN)
        ) { Text(LanguageManager.t(if (submitting) "common.submitting" else "withdraw_confirm"), color = Color.White, fontSize = 15.sp) }
        walletLabel(LanguageManager.t("withdraw_history"))
        if (records.isEmpty()) Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp))
        records.forEach { w ->
            walletRecord("-${w.amount} ${w.coin}", "${w.chain} · ${w.toAddress} · ${LanguageManager.t("assetLog_fee")} ${w.fee}",
                w.createdAt, w.status, walletStatus("withdraw", w.status))
        }
        Spacer(Modifier.height(24.dp))
    }
}

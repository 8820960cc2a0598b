package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.AccountBalance
import com.beltavex.app.data.model.ApiResponse
import com.beltavex.app.data.model.EarnHistoryItem
import com.beltavex.app.data.model.EarnPosition
import com.beltavex.app.data.model.EarnProduct
import com.beltavex.app.data.model.EarnProductDetail
import com.beltavex.app.data.model.EarnSubscribeReq
import com.beltavex.app.data.model.EarnSummary
import kotlinx.coroutines.launch

/** Product categories the server knows ("" = all) and their label keys. */
val EARN_CATS = listOf("" to "common_all", "flexible" to "earn_flexible", "fixed" to "earn_fixedDays", "stablecoin" to "earn_stablecoin", "structured" to "earn_structured")

// A product's term: flexible, or N days.
fun earnTerm(days: Int) = if (days > 0) "$days ${LanguageManager.t("earn_days")}" else LanguageManager.t("earn_flexible")

fun earnPct(apy: Double) = String.format("%.2f%%", apy)

// One labelled figure sharing a row's width.
@Composable
fun earnStat(scope: RowScope, label: String, value: String) = with(scope) {
    Column(Modifier.weight(1f)) { Text(label, color = C_TXT3, fontSize = 11.sp); Text(value, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
}

@Composable
fun EarnPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    // 0 products, 1 my positions, 2 records
    var tab by remember { mutableIntStateOf(0) }
    var cat by remember { mutableStateOf("") }
    var summary by remember { mutableStateOf<EarnSummary?>(null) }
    var products by remember { mutableStateOf<List<EarnProduct>>(emptyList()) }
    var positions by remember { mutableStateOf<List<EarnPosition>>(emptyList()) }
    var history by remember { mutableStateOf<List<EarnHistoryItem>>(emptyList()) }
    var detail by remember { mutableStateOf<EarnProductDetail?>(null) }
    var spot by remember { mutableStateOf<List<AccountBalance>>(emptyList()) }
    var amount by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Bumped after every change so the loaders below fetch again.
    var version by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    LaunchedEffect(cat, version) {
        try {
            val resp = ApiClient.cexApi.getEarnProducts(cat)
            if (resp.code == 0 && resp.data != null) products = resp.data
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    LaunchedEffect(version) {
        if (!loggedIn) return@LaunchedEffect
        try {
            val s = ApiClient.cexApi.getEarnSummary()
            if (s.code == 0 && s.data != null) summary = s.data
            val p = ApiClient.cexApi.getEarnPositions()
            if (p.code == 0 && p.data != null) positions = p.data
            val h = ApiClient.cexApi.getEarnHistory()
            if (h.code == 0 && h.data != null) history = h.data.list
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
        spot = walletSpot()
    }
    suspend fun loadDetail(id: Int) {
        try {
            val resp = ApiClient.cexApi.getEarnProduct(id)
            if (resp.code == 0 && resp.data != null) detail = resp.data else msg = resp.message.ifEmpty { LanguageManager.t("common_loadFailed") } to false
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); msg = LanguageManager.t("common_loadFailed") to false }
    }
    // Runs a subscribe, redeem or claim; on success everything reloads and [ok] shows.
    fun act(ok: String, call: suspend () -> ApiResponse<*>) {
        busy = true
        scope.launch {
            msg = try {
                val resp = call()
                if (resp.code == 0) { version++; detail?.let { loadDetail(it.product.id) }; ok to true }
                else resp.message.ifEmpty { LanguageManager.t("common_operationFailed") } to false
            } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); LanguageManager.t("common_operationFailed") to false }
            showToast(msg!!.first); busy = false
        }
    }
    @Composable fun message() = msg?.let { (m, ok) -> Text(m, color = if (ok) C_GREEN else C_RED, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) }
    @Composable fun loginHint() = Text(LanguageManager.t("common_loginToView"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp))

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(detail?.product?.name ?: LanguageManager.t("earn_title")) { if (detail != null) { detail = null; msg = null } else onBack() }
        val d = detail
        if (d != null) {
            // Product detail with subscribe
            val p = d.product
            val min = p.minAmount.toDoubleOrNull() ?: 0.0
            val avail = spot.find { it.coin == p.coin }?.available ?: "0"
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(earnPct(p.apy), color = C_GREEN, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                if (p.apyReward > 0) Text("${LanguageManager.t("earn_plusReward")} ${earnPct(p.apyReward)}", color = C_ORANGE, fontSize = 12.sp)
                Row { earnStat(this, LanguageManager.t("earn_minimum"), "${p.minAmount} ${p.coin}"); earnStat(this, earnTerm(p.periodDays), "${p.totalSubscribed} / ${p.totalCap}") }
                if (p.description.isNotEmpty()) Text(p.description, color = C_TXT2, fontSize = 12.sp)
                d.position?.let { pos -> Text("${LanguageManager.t("earn_positions")}: ${pos.principal} ${pos.coin} · ${LanguageManager.t("earn_pendingClaim")} ${pos.claimable}", color = C_TXT, fontSize = 13.sp) }
                Text("${LanguageManager.t("earn_available")}: $avail ${p.coin}", color = C_TXT3, fontSize = 12.sp)
                OutlinedTextField(amount, { amount = it; msg = null }, Modifier.fillMaxWidth(), singleLine = true,
                    placeholder = { Text("${LanguageManager.t("earn_minimum")} ${p.minAmount}", color = C_TXT3) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    trailingIcon = { Text(p.coin, color = C_TXT2, fontSize = 13.sp, modifier = Modifier.padding(8.dp)) })
                amount.toDoubleOrNull()?.let { Text("${LanguageManager.t("earn_estDailyEarnings")} ${String.format("%.8f", it * (p.apy + p.apyReward) / 100 / 365)} ${p.coin}", color = C_TXT3, fontSize = 12.sp) }
            }
            message()
            Button(
                onClick = {
                    val amt = amount.toDoubleOrNull() ?: 0.0
                    msg = when {
                        !loggedIn -> LanguageManager.t("common_loginToView") to false
                        amt <= 0 || amt < min -> LanguageManager.t("earn_belowMinAmount") to false
                        amt > (avail.toDoubleOrNull() ?: 0.0) -> LanguageManager.t("transfer_insufficient") to false
                        else -> null
                    }
                    if (msg == null) { act(LanguageManager.t("earn_subscribeSuccess")) { ApiClient.cexApi.earnSubscribe(EarnSubscribeReq(p.id, amount)) }; amount = "" }
                },
                enabled = p.status != 0 && !busy, modifier = Modifier.fillMaxWidth().padding(16.dp).height(48.dp), shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = C_GREEN)
            ) { Text(LanguageManager.t(if (p.status == 0) "earn_soldOut" else "earn_subscribe"), color = Color.White, fontSize = 15.sp) }
            return@Column
        }

        // Summary
        Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
            if (!loggedIn) loginHint() else Column(Modifier.padding(16.dp)) {
                val s = summary ?: EarnSummary()
                Text("${LanguageManager.t("earn_portfolio")} (USDT)", color = C_TXT3, fontSize = 12.sp)
                Text(s.earnAssets, color = C_TXT, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Row {
                    earnStat(this, LanguageManager.t("earn_pendingClaim"), s.accruedInterest)
                    earnStat(this, LanguageManager.t("earn_totalClaimed"), s.totalClaimed)
                    earnStat(this, LanguageManager.t("earn_estDailyEarnings"), s.yesterdayYield)
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            listOf("earn_recommended", "earn_myPositions", "earn_records").forEachIndexed { i, k ->
                Text(LanguageManager.t(k) + if (i == 1 && positions.isNotEmpty()) " (${positions.size})" else "", color = if (tab == i) C_TXT else C_TXT3, fontSize = 15.sp,
                    fontWeight = if (tab == i) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.clickable { tab = i; msg = null })
            }
        }
        message()
        when (tab) {
            0 -> {
                val labels = EARN_CATS.map { LanguageManager.t(it.second) }
                walletChips(labels, labels[EARN_CATS.indexOfFirst { it.first == cat }]) { l -> cat = EARN_CATS[labels.indexOf(l)].first }
                Spacer(Modifier.height(6.dp))
                if (products.isEmpty()) Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                products.forEach { p ->
                    Row(Modifier.fillMaxWidth().clickable { msg = null; amount = ""; scope.launch { loadDetail(p.id) } }.padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(p.name, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                            Text("${earnTerm(p.periodDays)} · ${LanguageManager.t("earn_minimum")} ${p.minAmount} ${p.coin}", color = C_TXT3, fontSize = 11.sp)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text(earnPct(p.apy), color = C_GREEN, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            if (p.apyReward > 0) Text("${LanguageManager.t("earn_plusReward")} ${earnPct(p.apyReward)}", color = C_ORANGE, fontSize = 11.sp)
                            if (p.status == 0) Text(LanguageManager.t("earn_soldOut"), color = C_RED, fontSize = 11.sp)
                        }
                    }
                    HorizontalDivider(color = C_DIV, modifier = Modifier.padding(horizontal = 16.dp))
                }
            }
            1 -> if (!loggedIn) loginHint() else {
                if (positions.isEmpty()) Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                positions.forEach { pos ->
                    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Row { Text(pos.productName, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f)); Text(earnPct(pos.apy), color = C_GREEN, fontSize = 14.sp) }
                            Row {
                                earnStat(this, LanguageManager.t("earn_positions"), "${pos.principal} ${pos.coin}")
                                earnStat(this, LanguageManager.t("earn_pendingClaim"), pos.claimable)
                                earnStat(this, LanguageManager.t("earn_totalClaimed"), pos.interestClaimed)
                            }
                            Text(if (pos.type == "fixed") "${LanguageManager.t("earn_fixedExpiry")} ${pos.expireAt}" else LanguageManager.t("earn_flexibleRedeem"), color = C_TXT3, fontSize = 11.sp)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                TextButton(onClick = { act(LanguageManager.t("earn_claimSuccess")) { ApiClient.cexApi.earnClaim(pos.id.toString()) } }, enabled = !busy) { Text(LanguageManager.t("earn_claim")) }
                                TextButton(onClick = { act(LanguageManager.t("earn_redeemSuccess")) { ApiClient.cexApi.earnRedeem(pos.id.toString()) } }, enabled = !busy) { Text(LanguageManager.t("earn_redeem")) }
                            }
                        }
                    }
                }
            }
            else -> if (!loggedIn) loginHint() else {
                if (history.isEmpty()) Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                history.forEach { h ->
                    val k = when (h.type) { "subscribe" -> "assetLog_earnSubscribe"; "redeem" -> "assetLog_earnRedeem"; else -> "assetLog_earnInterest" }
                    walletRecord((if (h.type == "subscribe") "-" else "+") + "${h.amount} ${h.coin}", h.productName, h.createdAt, "completed", LanguageManager.t(k))
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

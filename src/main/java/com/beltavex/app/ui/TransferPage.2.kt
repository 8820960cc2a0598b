package com.beltavex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.model.AccountBalance
import com.beltavex.app.data.model.TransferRecord
import kotlinx.coroutines.launch

@Composable
fun TransferPage(onBack: () -> Unit = {}, showToast: (String) -> Unit) {
    val apiKey = UserSession.apiKey
    val secretKey = UserSession.secretKey
    val passphrase = UserSession.passphrase
    val scope = rememberCoroutineScope()
    // Rebuilt whenever any of the three credentials changes, so calls never mix old and new keys.
    val api = remember(apiKey, secretKey, passphrase) { ApiService(apiKey, secretKey, passphrase, UserSession.storage) }
    // A plain map, not snapshot state: writes to it do not recompose by themselves, and the new
    // values are read only when other state changes.
    val fundingBalances = remember { mutableMapOf<String, Map<String, Double>>() }

    var from by remember { mutableStateOf("funding") }
    var to by remember { mutableStateOf("trading") }
    var coin by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var assets by remember { mutableStateOf<List<AccountBalance>>(emptyList()) }
    var availableCoins by remember { mutableStateOf<List<String>>(emptyList()) }
    var msg by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var records by remember { mutableStateOf<List<TransferRecord>>(emptyList()) }
    var currentTab by remember { mutableStateOf("transfer") }

    LaunchedEffect(apiKey) {
        if (apiKey.isNotBlank()) {
            val coins = api.getAvailableCoins()
            availableCoins = coins
            // The selected coin is reset to the first coin offered, or to empty when the list is
            // empty.
            coin = coins.firstOrNull() ?: ""
            val r = api.fetchAccountAssets()
            val fb = api.fetchFundingBalances()
            // putAll merges and never removes, so coins missing from a later response keep their
            // earlier figures.
            if (fb.isNotEmpty()) fundingBalances.putAll(fb)
            assets = if (r.success) {
                // Funding USDT is added to the list only when the account list has no USDT entry.
                // Missing funding fields count as 0.0.
                fundingBalances["USDT"]?.let { usdt ->
                    AccountBalance(
                        currency = "USDT",
                        available = usdt["available"] ?: 0.0,
                        balance = usdt["balance"] ?: 0.0,
                        frozen = usdt["frozen"] ?: 0.0,
                        exchangeRate = 1.0
                    )
                }?.let { usdtBalance ->
                    if (r.data.none { it.currency == "USDT" }) r.data + usdtBalance else r.data
                } ?: r.data
            } else emptyList()
        }
    }
    LaunchedEffect(currentTab) {
        if (currentTab == "history" && apiKey.isNotBlank()) {
            val r = api.fetchTransferHistory(50)
            records = if (r.success) r.data else emptyList()
        }
    }
    // Reruns each time the source switches back to funding, so the amount check uses fresh funding
    // figures.
    LaunchedEffect(from) {
        if (apiKey.isNotBlank() && from == "funding") {
            val fb = api.fetchFundingBalances()
            fundingBalances.putAll(fb)
        }
    }
    val availableAmount = run {
        if (from == "funding") {
            val fb = fundingBalances[coin]
            // If the funding map has no entry for this coin, the account asset entry is used, and
            // 0.0 when neither has one.
            if (fb != null) fb["available"] ?: 0.0
            else assets.find { it.currency == coin }?.available ?: 0.0
        } else {
            assets.find { it.currency == coin }?.available ?: 0.0
        }
    }
    Column(modifier = Modifier.fillMaxSize().background(DarkBg).pointerInput(Unit) { detectTapGestures { themeManager.hideDropdown = true } }) {
        if (apiKey.isBlank()) NoApiKeyOverlay { onBack() } else {
            TransferHeader()
            PillTabs(listOf("transfer" to UiStrings.transfer, "history" to UiStrings.transactionHistory), currentTab) { currentTab = it }
            if (currentTab == "transfer") {
                LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(horizontal = 10.dp, vertical = 2.dp)) {
                    // Choosing the same account on both sides moves the other side to the opposite
                    // account, so from and to stay distinct.
                    item { TransferForm(from = from, to = to, coin = coin, amount = amount, availableAmount = availableAmount, assets = assets, availableCoins = availableCoins, submitting = submitting, msg = msg, showToast = showToast,
                        onFromChange = { from = it; if (it == to) to = if (it == "funding") "trading" else "funding" },
                        onToChange = { to = it; if (it == from) from = if (it == "funding") "trading" else "funding" },
                        onCoinChange = { coin = it }, onAmountChange = { amount = it },
                        onSubmit = {
                            if (from == to) {
                                msg = LanguageManager.t("transfer.sameAccount")
                            } else {
                                val num = amount.toDoubleOrNull()
                                if (num == null || num <= 0.0) {
                                    msg = LanguageManager.t("transfer.enterValidAmount")
                                } else if (num > availableAmount) {
                                    msg = LanguageManager.t("transfer.insufficientBalance")
                                } else {
                                    scope.launch {
                                        submitting = true
                                        // The raw amount text is sent. The parsed number is used
                                        // only for the checks and the success message.
                                        val r = api.transfer(
                                            coin = coin, amount = amount,
                                            // account codes: 6 = funding, 18 = trading
                                            fromAccount = if (from == "funding") 6 else 18,
                                            toAccount = if (to == "funding") 6 else 18,
                                            clientId = "from${from}to${to}${System.currentTimeMillis()}"
                                        )
                                        // Cleared before the result is inspected, so both outcomes
                                        // re-enable the form.
                                        submitting = false
                                        if (r.success) {
                                            msg = "${UiStrings.success} · ${num} ${coin}"
                                            showToast("${UiStrings.success}")
                                            amount = ""
                                            // The refreshed list replaces the assets directly,
                                            // without the funding USDT merge done on first load.
                                            val ra = api.fetchAccountAssets()
                                            assets = if (ra.success) ra.data else emptyList()
                                            val rh = api.fetchTransferHistory(50)
                                            if (rh.success) records = rh.data
                                        } else {
                                            msg = r.message
                                            showToast(r.message)
                                        }
                                    }
                                }
                            }
                        } )
                    }
                }
            } else { RecordsSection(records) }
        }
    }
}

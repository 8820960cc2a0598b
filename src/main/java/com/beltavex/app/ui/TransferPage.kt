/*
 * Renders a screen that moves an amount of one coin between the spot and contract account types,
 * plus two small shared pieces: a segmented tab bar and an empty-state placeholder. On entry, two
 * effects fetch balances and transfer history once, only when TokenManager reports a login, and
 * write them into remembered state. The available figure is derived on each recomposition from the
 * balance row matching the selected coin and source account. Submitting checks the amount locally,
 * sets the submitting flag and hands the raw state holders to transferSubmit in a
 * composition-scoped coroutine, so that call can write results back.
 */
package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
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
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.AccountBalance
import com.beltavex.app.data.model.TransferRecord
import kotlinx.coroutines.launch

@Composable
fun TransferPage(onBack: () -> Unit = {}, showToast: (String) -> Unit = {}) {
    // Each of these holders is kept both as an object and as a delegated var, and both point at
    // the same state. The delegate is for reading and writing here, and the object is what gets
    // passed to transferSubmit. The default "spot" is a key of ACCOUNTS.
    val fromState = remember { mutableStateOf("spot") }; var from by fromState
    val toState = remember { mutableStateOf("contract") }; var to by toState
    val coinState = remember { mutableStateOf("USDT") }; var coin by coinState
    val amountState = remember { mutableStateOf("") }; var amount by amountState
    // Stays empty until the first effect succeeds, so the available balance reads 0.0 until then.
    val assetsState = remember { mutableStateOf<List<AccountBalance>>(emptyList()) }; var assets by assetsState
    // Starting chip list; unlike most states here it has no holder passed to transferSubmit, so
    // only the balance effect below replaces it.
    var coins by remember { mutableStateOf(listOf("USDT", "BTC", "ETH", "BNB", "SOL")) }
    val msgState = remember { mutableStateOf<String?>(null) }; var msg by msgState
    // Set to true just before the submit coroutine starts; this function never sets it back, so
    // the button stays disabled until code holding submittingState clears it.
    val submittingState = remember { mutableStateOf(false) }; var submitting by submittingState
    val recordsState = remember { mutableStateOf<List<TransferRecord>>(emptyList()) }; var records by recordsState
    // Coroutines launched from this scope are cancelled when TransferPage leaves the composition.
    val scope = rememberCoroutineScope()

    // Load balances and the coins they hold
    LaunchedEffect(Unit) {
        // Without a login nothing is fetched: assets stay empty, avail stays 0.0, and any positive
        // amount then fails the balance check on submit.
        if (!TokenManager.isLoggedIn()) return@LaunchedEffect
        try {
            val resp = ApiClient.cexApi.getAssets()
            if (resp.code == 0 && resp.data != null) {
                assets = resp.data
                // For rows USDT/spot, USDT/contract and BTC/spot, bases is [USDT, BTC]. The
                // selected coin is not reset, so it can remain a coin absent from the new list.
                val bases = resp.data.map { it.coin }.distinct()
                // Keeps the default chips when the response holds no balances, so the selector is
                // never emptied.
                if (bases.isNotEmpty()) coins = bases
            }
        } catch (e: Exception) {
            // A failed request or parse is only logged; assets and coins keep their previous
            // values.
            Log.e("CEX", "error in TransferPage.kt", e)
        }
    }

    // Load transfer records
    LaunchedEffect(Unit) {
        // Same guard as above; records stay empty and the history section is not drawn.
        if (!TokenManager.isLoggedIn()) return@LaunchedEffect
        try {
            val resp = ApiClient.cexApi.getTransferRecords()
            if (resp.code == 0 && resp.data != null) {
                val body = resp.data
                // The payload is untyped: only a map whose "list" entry is a List yields records,
                // and any other shape gives an empty list. Numbers in such maps are read as
                // Double, so an id of 42.0 becomes 42, while a missing or non-Double id gives 0.
                val recList = when (val listAny = (body as? Map<*, *>)?.get("list")) {
                    is List<*> -> (listAny as List<Map<*, *>>).mapNotNull { m ->
                        try {
                            // A display label wins over the raw account name only when non-empty:
                            // from_label "" with from_account "spot" gives "spot". amount uses
                            // toString, so a numeric 10.0 shows as "10.0". If building one record
                            // throws, mapNotNull drops that entry rather than the whole list.
                            TransferRecord(
                                id = (m["id"] as? Double)?.toInt() ?: 0,
                                userId = (m["user_id"] as? Double)?.toInt() ?: 0,
                                coin = m["coin"] as? String ?: "",
                                amount = m["amount"]?.toString() ?: "0",
                                fromAccount = (m["from_label"] as? String)?.takeIf { it.isNotEmpty() }
                                    ?: (m["from_account"] as? String ?: ""),
                                toAccount = (m["to_label"] as? String)?.takeIf { it.isNotEmpty() }
                                    ?: (m["to_account"] as? String ?: ""),
                                status = m["status"] as? String ?: "",
                                createdAt = m["created_at"] as? String ?: ""
                            )
                        } catch (_: Exception) { null }
                    }
                    else -> emptyList()
                }
                // Replaces the whole list; records are not merged with earlier loads.
                records = recList
            }
        } catch (e: Exception) {
            // Logged only; records keep their previous value.
            Log.e("CEX", "error in TransferPage.kt", e)
        }
    }

    // The balance is matched on both coin and source account, so the same coin held in the
    // contract account does not count while from is "spot". No match, or an available string that
    // does not parse, gives 0.0.
    val fromAsset = assets.find { it.coin == coin && it.accountType == from }
    val avail = fromAsset?.available?.toDoubleOrNull() ?: 0.0
    // Keys missing from ACCT_LABEL are shown as the raw key.
    val fromLabel = ACCT_LABEL[from] ?: from
    val toLabel = ACCT_LABEL[to] ?: to

    Column(
        modifier = Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())
    ) {
        // Header
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(32.dp).clickable { onBack() }, contentAlignment = Alignment.Center) {
                IcoArrow(Modifier.size(22.dp))
            }
            Spacer(modifier = Modifier.width(12.dp))
            Text(LanguageManager.t("assetLog_transfer"), color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.weight(1f))
            Text("⋯", color = C_TXT3, fontSize = 22.sp)
        }

        // Main Card
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // FROM account
                Text(LanguageManager.t("convert_from"), color = C_TXT3, fontSize = 11.sp)
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(C_BG)
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Steps to the next ACCOUNTS key and wraps around; with two keys it toggles. A
                    // key not in the list gives indexOf -1, and (-1 + 1) % 2 = 0 picks "spot".
                    // Nothing here stops from and to from becoming equal.
                    Box(modifier = Modifier.clickable { val keys = ACCOUNTS.map { it.first }; val idx = keys.indexOf(from); from = keys[(idx + 1) % keys.size] },
                        contentAlignment = Alignment.TopStart) {
                        Text(fromLabel, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Text(LanguageManager.t("assets_available"), color = C_TXT3, fontSize = 10.sp)
                        // String.format rounds half up, so a balance of 12.34567 shows as 12.3457,
                        // while the fill-all button below cuts the same balance to 12.3456. The
                        // decimal separator follows the default locale.
                        Text(String.format("%.4f $coin", avail), color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    }
                }
                // Swap arrow
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // The tap swaps source and target through a temporary; amount and msg are
                    // kept, and avail is recomputed for the new source.
                    Box(
                        modifier = Modifier.size(36.dp).clip(CircleShape).background(C_BG).border(1.dp, C_BORDER, CircleShape)
                            .clickable { val f = from; from = to; to = f }, contentAlignment = Alignment.Center
                    ) {
                        Canvas(modifier = Modifier.size(16.dp).rotate(90f)) {
                            // Multiplying by density turns 1.8 dp into pixels for the stroke.
                            // Points are fractions of the 16 dp box: an upward chevron in the
                            // upper half and a downward one in the lower half, both then turned 90
                            // degrees by rotate.
                            val sw = 1.8f * density; val w = size.width; val h = size.height
                            drawPath(Path().apply { moveTo(w * 0.3f, h * 0.4f); lineTo(w * 0.5f, h * 0.2f); lineTo(w * 0.7f, h * 0.4f) }, C_TXT2, style = Stroke(width = sw))
                            drawPath(Path().apply { moveTo(w * 0.3f, h * 0.6f); lineTo(w * 0.5f, h * 0.8f); lineTo(w * 0.7f, h * 0.6f) }, C_TXT2, style = Stroke(width = sw))
                        }
                    }
                }
                // TO account
                Text(LanguageManager.t("transfer_accountTo"), color = C_TXT3, fontSize = 11.sp)
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(C_BG)
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cycles the target with the same wrap-around rule as the source.
                    Box(modifier = Modifier.clickable { val keys = ACCOUNTS.map { it.first }; val idx = keys.indexOf(to); to = keys[(idx + 1) % keys.size] },
                        contentAlignment = Alignment.TopStart) {
                        Text(toLabel, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                    // Shows the third Triple element for the target key, or nothing if the key is
                    // not listed.
                    Text(ACCOUNTS.find { it.first == to }?.third ?: "", color = C_TXT3, fontSize = 11.sp)
                }
            }
        }
        Spacer(modifier = Modifier.height(12.dp))

        // Coin selector
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = C_BG)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(LanguageManager.t("assets_coin"), color = C_TXT3, fontSize = 11.sp, modifier = Modifier.padding(bottom = 10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only the first six coins become chips, so a seventh held coin cannot be
                    // chosen here. Picking a chip clears amount and msg, so an amount typed
                    // against one coin's balance is not carried over to another.
                    coins.take(6).forEach { c ->
                        val sel = c == coin
                        Box(
                            modifier = Modifier.clip(RoundedCornerShape(50)).background(if (sel) C_TXT else C_CARD)
                                .clickable { coin = c; amount = ""; msg = null }.padding(horizontal = 14.dp, vertical = 6.dp)
                        ) { Text(c, color = if (sel) Color.White else C_TXT2, fontSize = 13.sp, fontWeight = FontWeight.Medium) }
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(12.dp))

        // Amount
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = C_BG)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(LanguageManager.t("assets_logAmount"), color = C_TXT3, fontSize = 11.sp)
                    Text("${LanguageManager.t("trade.availableLabel")} ${String.format("%.4f", avail)} $coin", color = C_TXT3, fontSize = 11.sp)
                }
                Spacer(modifier = Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Input is not filtered; every edit clears msg, and parsing waits until
                    // submit.
                    OutlinedTextField(value = amount, onValueChange = { amount = it; msg = null },
                        modifier = Modifier.weight(1f), textStyle = TextStyle(color = C_TXT, fontSize = 24.sp, fontWeight = FontWeight.Bold),
                        placeholder = { Text("0.00", color = C_TXT3, fontSize = 24.sp) },
                        singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent, cursorColor = C_GREEN, focusedBorderColor = Color.Transparent, unfocusedBorderColor = Color.Transparent))
                    // Fills in the available balance cut to four decimals, so it never exceeds
                    // it; for example, 12.3456789 becomes "12.3456".
                    Text(LanguageManager.t("assets_logFilterAll"), modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(C_TXT).clickable { amount = avail.toBigDecimal().setScale(4, java.math.RoundingMode.DOWN).toPlainString() }.padding(horizontal = 12.dp, vertical = 6.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(coin, color = C_TXT2, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                }
            }
        }

        // Message
        msg?.let { m ->
            val isErr = listOf("common_failed", "common.failed", "common.failed", "common.error").any { m.contains(LanguageManager.t(it)) }
            // Red when the text contains the translation of any listed failure key, green
            // otherwise; the color depends on translated wording, not on which branch set msg.
            Text(m, color = if (isErr) C_RED else C_GREEN, fontSize = 13.sp, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp))
        }
        Spacer(modifier = Modifier.height(12.dp))

        // Submit button
        val canSubmit = amount.isNotEmpty() && !submitting
        // canSubmit only needs non-empty text and no submission in flight; numeric checks run in
        // onClick. For avail 12.3, "abc" or "0" gives the input-amount message, "15" gives the
        // insufficient message, and "5" proceeds. These checks are local only.
        Button(
            onClick = {
                msg = null
                val amt = amount.toDoubleOrNull()
                if (amt == null || amt <= 0) { msg = LanguageManager.t("transfer_inputAmount"); return@Button }
                if (amt > avail) { msg = LanguageManager.t("transfer_insufficient"); return@Button }
                submitting = true
                // Transfers, then reloads the balances and the records below and shows the toast.
                scope.launch { transferSubmit(amt, showToast, submittingState, fromState, toState, coinState, msgState, amountState, assetsState, recordsState) }
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp).height(50.dp),
            enabled = canSubmit, shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = if (canSubmit) C_GREEN else C_CARD, disabledContainerColor = C_CARD)
        ) {
            // Label and text color follow the same two conditions as canSubmit.
            Text(LanguageManager.t(if (submitting) "common.submitting" else "transfer_submit"), color = if (amount.isNotEmpty() && !submitting) Color.White else C_TXT3, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }

        // Transfer records
        if (records.isNotEmpty()) {
            Text(LanguageManager.t("assets.transfer"), color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            // At most ten records are drawn, in the order the response listed them.
            records.take(10).forEach { rec ->
                Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 3.dp),
                    shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
                    Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Column {
                            Text("${rec.fromAccount} → ${rec.toAccount}", color = C_TXT, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                            Text(rec.createdAt, color = C_TXT3, fontSize = 11.sp)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text("${rec.amount} ${rec.coin}", color = C_TXT, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                            // Only the exact status "completed" is green; any other string is
                            // gray.
                            Text(rec.status, color = if (rec.status == "completed") C_GREEN else C_TXT3, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stateless tab strip: the caller owns active and updates it from onSelect(i), where i is the
 * tapped tab's index. An active value outside the tab indices highlights nothing. The row scrolls
 * horizontally, and each tab asks for an equal weight.
 */
@Composable
fun AssetsSegmentBar(tabs: List<String>, active: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    Row(modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(C_CARD).horizontalScroll(rememberScrollState()).padding(4.dp)) {
        tabs.forEachIndexed { i, tab ->
            val sel = i == active
            Box(modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(if (sel) C_BLUE else Color.Transparent).clickable { onSelect(i) }.padding(vertical = 6.dp), contentAlignment = Alignment.Center) {
                Text(tab, color = if (sel) Color.White else C_TXT2, fontSize = 13.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal, maxLines = 1)
            }
        }
    }
}

/**
 * Centered placeholder with a small box drawing above the msg text.
 */
@Composable
fun AssetsEmpty(msg: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(30.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // h is 70% of the canvas height. The second rectangle shares the first one's top-left
        // corner and width but is only 0.15h tall, so it forms a band across the top of the body.
        Canvas(modifier = Modifier.size(36.dp)) { val w = size.width; val h = size.height * 0.7f; drawRoundRect(C_BORDER, topLeft = androidx.compose.ui.geometry.Offset(w * 0.15f, h * 0.25f), size = androidx.compose.ui.geometry.Size(w * 0.7f, h * 0.65f), cornerRadius = androidx.compose.ui.geometry.CornerRadius(4f, 4f)); drawRoundRect(C_BORDER, topLeft = androidx.compose.ui.geometry.Offset(w * 0.15f, h * 0.25f), size = androidx.compose.ui.geometry.Size(w * 0.7f, h * 0.15f), cornerRadius = androidx.compose.ui.geometry.CornerRadius(4f, 4f)) }
        Spacer(modifier = Modifier.height(10.dp))
        Text(msg, color = C_TXT3, fontSize = 13.sp)
    }
}

/**
 * Each entry is (key, label, subtitle), and list order is the cycle order used by both account
 * toggles. As a top-level val it is built once on first use, so these LanguageManager.t results do
 * not follow later language changes.
 */
private val ACCOUNTS = listOf(
    Triple("spot", LanguageManager.t("assets.accountSpot"), LanguageManager.t("assets.accountSpot")),
    Triple("contract", LanguageManager.t("assets_accountContract"), LanguageManager.t("assets.accountContract"))
)
/**
 * Key-to-label map for the account texts; if two entries shared a key, the last would win.
 */
private val ACCT_LABEL = ACCOUNTS.associate { it.first to it.second }

/*
 * Implements the peer-to-peer (C2C) trading screens. C2CContainer switches between five tabs and
 * can replace them with the login page or one order's screen. C2CChatLoader, the order chat, is a
 * separate entry point with its own login gate. Each screen loads through ApiClient.cexApi inside
 * LaunchedEffect, and an action bumps a ver counter used as an effect key, which cancels and
 * restarts the load. Screens with live state poll in loops that end when they leave composition:
 * the order every 5 s, its chat every 3 s, and a merchant heartbeat every 60 s. The user's role
 * comes from comparing TokenManager.userId with the order's buyer and seller ids.
 */
package com.beltavex.app.ui

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.ApiResponse
import com.beltavex.app.data.model.C2CNotification
import com.beltavex.app.data.model.CreateOtcOrderRequest
import com.beltavex.app.data.model.ChatImageUploadResult
import com.beltavex.app.data.model.OtcAd
import com.beltavex.app.data.model.OtcChatMsg
import com.beltavex.app.data.model.OtcMerchant
import com.beltavex.app.data.model.OtcOrder
import com.beltavex.app.data.model.PaymentQRData
import com.beltavex.app.data.model.SendChatRequest
import com.beltavex.app.data.model.VipStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Colours for the VIP banner in the ad list: two background colours and the text colour, all
 * passed to VipBanner.
 */
private val C2C_VIP_BG1 = Color(0xFF2B2419)
private val C2C_VIP_BG2 = Color(0xFF4A3B22)
private val C2C_VIP_TXT = Color(0xFFF3D79B)

/** One VIP benefit of the VIP zone banner: a round icon over its label. */
@Composable
fun VipBenefit(icon: ImageVector, label: String, iconColor: Color, textColor: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The icon sits in a 28 dp circle filled with its own colour at 18% opacity.
        Box(Modifier.size(28.dp).clip(CircleShape).background(iconColor.copy(alpha = 0.18f)), contentAlignment = Alignment.Center) {
            Icon(icon, contentDescription = null, tint = iconColor, modifier = Modifier.size(16.dp))
        }
        Spacer(Modifier.height(4.dp))
        Text(label, color = textColor, fontSize = 11.sp)
    }
}

/**
 * Maps the server's order status codes to localized text, and shows any other code unchanged.
 * Quick orders use it too, after their raw map value is turned into a string.
 */
internal fun c2cStatus(s: String) = when (s) {
    "pending" -> LanguageManager.t("c2c_pending"); "paid" -> LanguageManager.t("c2c_paid"); "completed" -> LanguageManager.t("c2c_completed")
    "cancelled" -> LanguageManager.t("c2c_cancelled"); "appealing" -> LanguageManager.t("c2c_appealing"); "timeout" -> LanguageManager.t("c2c_status_timeout"); else -> s
}

/**
 * The same mapping for payment method codes. Ads keep these codes comma-separated, so callers
 * split before mapping.
 */
internal fun c2cPay(m: String) = when (m) {
    "alipay" -> LanguageManager.t("c2c_pay_alipay"); "wechat" -> LanguageManager.t("c2c_pay_wechat"); "bank" -> LanguageManager.t("c2c_pay_bank"); else -> m
}

@Composable
internal fun C2CHeader(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // The arrow has no text, so the clickable box carries the localized back label as its
        // accessibility description.
        Box(Modifier.size(32.dp).clickable { onBack() }.semantics { contentDescription = LanguageManager.t("common_back") }, contentAlignment = Alignment.Center) { IcoArrow(Modifier.size(22.dp)) }
        Spacer(Modifier.width(12.dp))
        Text(title, color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun C2CChip(text: String, on: Boolean, onClick: () -> Unit) {
    // Selected chips are bold white on the dark text colour, and the others use the card colour.
    // Some screens pass on=false to use a chip as a small plain button.
    Text(text, color = if (on) Color.White else C_TXT2, fontSize = 13.sp, fontWeight = if (on) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(if (on) C_TXT else C_CARD).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp))
}

@Composable
internal fun C2CLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = C_TXT3, fontSize = 13.sp); Text(value, color = C_TXT, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
internal fun C2CButton(text: String, color: Color = C_TXT, onClick: () -> Unit) {
    // A full-width button with a gap above it. color sets the fill, and the label is white.
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color)) { Text(text, color = Color.White, fontSize = 15.sp) }
}

/** Runs an OTC call; shows its outcome ([ok] or the server's message, else [fail]) through [setMsg] and the toast; [done] after success. */
internal fun c2cRun(scope: CoroutineScope, showToast: (String) -> Unit, setMsg: (String) -> Unit, ok: String, fail: String, call: suspend () -> ApiResponse<*>, done: () -> Unit) {
    // Launched in the caller's scope, so leaving the screen cancels a pending call.
    scope.launch {
        try {
            val resp = call()
            // On success the ok key is translated. Otherwise the server's own message wins, and
            // fail is the fallback when that message is empty.
            val m = if (resp.code == 0) LanguageManager.t(ok) else resp.message.ifEmpty { LanguageManager.t(fail) }
            // done runs only on code 0, which is where callers reload. A thrown call sets the
            // network text through setMsg but shows no toast.
            setMsg(m); showToast(m); if (resp.code == 0) done()
        } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e); setMsg(LanguageManager.t("c2c_networkErrorRetry")) }
    }
}

/** Uploads a picked image (order chat images and receipt QR codes). */
internal suspend fun c2cUpload(ctx: Context, uri: Uri): ApiResponse<ChatImageUploadResult> {
    // The image is read whole into memory on the IO dispatcher. If the resolver gives no stream,
    // an empty byte array is still uploaded.
    val bytes = withContext(Dispatchers.IO) { ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } } ?: ByteArray(0)
    // Sent as the form field "file" named image.jpg, with the MIME type the resolver reports, or
    // image/jpeg when it reports none.
    return ApiClient.cexApi.uploadChatImage(MultipartBody.Part.createFormData("file", "image.jpg", bytes.toRequestBody((ctx.contentResolver.getType(uri) ?: "image/jpeg").toMediaType())))
}

/** C2C: the ads (buy/sell, fiat), the quick zone, placing an order, the order screen, my orders, the order messages and the merchant centre. */
@Composable
fun C2CContainer(onBack: () -> Unit, showToast: (String) -> Unit, onNavigate: (String) -> Unit, onLoginSuccess: () -> Unit) {
    // Seeded from the stored session and set to true after a login started here, so the tabs
    // unlock without reading TokenManager again.
    var loggedIn by remember { mutableStateOf(TokenManager.isLoggedIn()) }
    var login by remember { mutableStateOf(false) }
    var tab by remember { mutableIntStateOf(0) }
    var orderId by remember { mutableStateOf<Int?>(null) }
    // While login is set, the login page replaces the whole container. Going back or logging in
    // returns to the same tab.
    if (login) { LoginPage(onBack = { login = false }, onLoginSuccess = { login = false; loggedIn = true; onLoginSuccess() }); return }
    // An open order replaces the tabs. Meanwhile the tab composables leave composition, so their
    // remembered filters and lists are rebuilt and reloaded on return. Only tab, which is kept
    // here, survives.
    orderId?.let { id -> C2COrderScreen(id, { orderId = null }, showToast, onNavigate); return }
    // The tab index follows this list: 0 ads, 1 quick, 2 my orders, 3 messages, 4 merchant.
    val tabs = listOf("c2c_selfZone", "c2c_quickZone", "c2c_myOrders", "c2c_tab_messages", "c2c_tab_profile")
    Column(Modifier.fillMaxSize().background(C_BG)) {
        C2CHeader(LanguageManager.t("c2c_title"), onBack)
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(18.dp)) {
            // A guest who taps any tab but the first gets the login page instead and stays on the
            // current tab after logging in.
            tabs.forEachIndexed { i, k ->
                Text(LanguageManager.t(k), color = if (tab == i) C_TXT else C_TXT3, fontSize = 15.sp, fontWeight = if (tab == i) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.clickable { if (i > 0 && !loggedIn) login = true else tab = i }.padding(vertical = 8.dp))
            }
        }
        when (tab) {
            // Each tab reports an order id upward, which opens C2COrderScreen above.
            0 -> C2CAdsTab(loggedIn, { login = true }, showToast) { orderId = it }
            1 -> C2CQuickTab(showToast) { orderId = it }
            2 -> C2COrdersTab { orderId = it }
            // The messages tab navigates outward through onNavigate instead of setting orderId.
            3 -> C2CMessagesTab(onNavigate)
            else -> C2CMerchantTab(showToast)
        }
    }
}

@Composable
private fun C2CAdsTab(loggedIn: Boolean, needLogin: () -> Unit, showToast: (String) -> Unit, openOrder: (Int) -> Unit) {
    // true means the user buys, which lists ads with side "sell".
    var buy by remember { mutableStateOf(true) }
    var fiat by remember { mutableStateOf("CNY") }
    // The fiat choices are CNY alone until the config says otherwise.
    var fiats by remember { mutableStateOf(listOf("CNY")) }
    var ads by remember { mutableStateOf<List<OtcAd>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var vip by remember { mutableStateOf<VipStatus?>(null) }
    // Kept as a MutableState object rather than a delegated var because it is passed whole to
    // VipBanner. The banner row is drawn only while it is true.
    val showVip = remember { mutableStateOf(true) }
    var sel by remember { mutableStateOf<OtcAd?>(null) }
    LaunchedEffect(Unit) {
        try {
            val c = ApiClient.cexApi.getOtcConfig()
            // fiats is split on commas with blanks dropped, so "CNY,USD," gives [CNY, USD], and an
            // empty result keeps the default. VIP status is fetched only if the user was logged in
            // when the tab first composed.
            if (c.code == 0 && c.data != null) c.data["fiats"]?.split(",")?.filter { it.isNotBlank() }?.takeIf { it.isNotEmpty() }?.let { fiats = it }
            if (loggedIn) { val v = ApiClient.cexApi.getVipStatus(); if (v.code == 0 && v.data != null) vip = v.data }
        } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e) }
    }
    // The user buys from ads whose merchant sells, and sells to ads whose merchant buys.
    LaunchedEffect(buy, fiat) {
        // loading hides the empty hint while a reload for a new side or fiat runs. A thrown call
        // keeps the previous list.
        loading = true
        try {
            val resp = ApiClient.cexApi.getOtcAds(if (buy) "sell" else "buy", fiat)
            // A server error shows as a toast, because this tab has no message line.
            if (resp.code == 0 && resp.data != null) ads = resp.data.list else showToast(resp.message.ifEmpty { LanguageManager.t("common_loadFailed") })
        } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e) }
        loading = false
    }
    // A chosen ad swaps the list for the order form. A created order clears the choice and hands
    // its id to openOrder.
    sel?.let { ad -> C2CPlaceOrder(ad, buy, { sel = null }, showToast) { sel = null; openOrder(it) }; return }
    Column {
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            C2CChip(LanguageManager.t("c2c_buyUsdt"), buy) { buy = true }
            C2CChip(LanguageManager.t("c2c_sellUsdt"), !buy) { buy = false }
            Spacer(Modifier.width(8.dp))
            Text(LanguageManager.t("c2c_selectFiat"), color = C_TXT3, fontSize = 12.sp)
            fiats.forEach { f -> C2CChip(f, f == fiat) { fiat = f } }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // The banner needs both a loaded VIP status and showVip still true.
            if (vip != null && showVip.value) item { VipBanner(C2C_VIP_BG1, C2C_VIP_BG2, C2C_VIP_TXT, C_ORANGE, showVip) }
            // The empty hint appears only after loading ends, so it does not flash before the
            // first response.
            if (!loading && ads.isEmpty()) item { Text(LanguageManager.t("c2c_noAdsHint"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(32.dp)) }
            // Rows are keyed by ad id. When a guest taps a row, needLogin runs instead of the form
            // opening.
            items(ads, key = { it.id }) { ad -> C2CAdRow(ad, buy) { if (loggedIn) sel = ad else needLogin() } }
        }
    }
}

@Composable
private fun C2CAdRow(ad: OtcAd, buy: Boolean, onTrade: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Shows the merchant name, or the nickname when the ad has none.
            Text(ad.merchantName.ifEmpty { ad.nickName }, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            if (ad.isOnline) Box(Modifier.size(7.dp).clip(CircleShape).background(C_GREEN))
            if (ad.isVip) Text(LanguageManager.t("c2c_vipTitle"), color = C_ORANGE, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            if (ad.isNewbie) Text(LanguageManager.t("c2c_newbieFriendly"), color = C_BLUE, fontSize = 10.sp)
        }
        // Trade count and completion rate, plus an online tag only for online merchants.
        Text("${LanguageManager.t("c2c_completedOrders")} ${ad.totalTrades} ${LanguageManager.t("c2c_ordersUnit")} · ${LanguageManager.t("c2c_completionRate")} ${ad.completionRate}%" +
            if (ad.isOnline) " · ${LanguageManager.t("c2c_online")}" else "", color = C_TXT3, fontSize = 11.sp, modifier = Modifier.padding(vertical = 4.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            Column(Modifier.weight(1f)) {
                Text("${ad.price} ${ad.fiat}", color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("${LanguageManager.t("c2c_quantity")} ${ad.remainingAmount} ${ad.coin}", color = C_TXT2, fontSize = 12.sp)
                Text("${LanguageManager.t("c2c_limit")} ${ad.minAmount} - ${ad.maxAmount} ${ad.coin}", color = C_TXT2, fontSize = 12.sp)
                // Payment codes arrive comma-separated, such as "alipay,bank", and are shown as
                // their localized names joined by " | ".
                Text(ad.paymentMethods.split(",").filter { it.isNotBlank() }.joinToString(" | ") { c2cPay(it) }, color = C_TXT3, fontSize = 11.sp)
            }
            // The action mirrors the user's side: a green Buy when buying and a red Sell when
            // selling.
            Text(LanguageManager.t(if (buy) "common_buy" else "common_sell"), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(if (buy) C_GREEN else C_RED).clickable { onTrade() }.padding(horizontal = 18.dp, vertical = 8.dp))
        }
    }
}

/** Placing an order on an ad: an amount of the ad's coin inside its limits and one of its payment methods. */
@Composable
private fun C2CPlaceOrder(ad: OtcAd, buy: Boolean, onBack: () -> Unit, showToast: (String) -> Unit, onCreated: (Int) -> Unit) {
    // Only the ad's own methods can be chosen, and the first is preselected. An ad with none
    // leaves method empty and shows no chips.
    val methods = ad.paymentMethods.split(",").filter { it.isNotBlank() }
    var amount by remember { mutableStateOf("") }
    var method by remember { mutableStateOf(methods.firstOrNull() ?: "") }
    var msg by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Parsed again on every recomposition. It is null while the field is empty or not a number.
    val amt = amount.toDoubleOrNull()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(32.dp).clickable { onBack() }, contentAlignment = Alignment.Center) { IcoArrow(Modifier.size(20.dp)) }
            Text("${LanguageManager.t(if (buy) "common_buy" else "common_sell")} ${ad.coin} · ${ad.merchantName.ifEmpty { ad.nickName }}", color = C_TXT, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        C2CLine(LanguageManager.t("c2c_unitPrice"), "${ad.price} ${ad.fiat}")
        C2CLine(LanguageManager.t("c2c_limit"), "${ad.minAmount} - ${ad.maxAmount} ${ad.coin}")
        C2CLine(LanguageManager.t("c2c_remaining"), "${ad.remainingAmount} ${ad.coin}")
        OutlinedTextField(amount, { amount = it; msg = "" }, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), singleLine = true,
            placeholder = { Text(LanguageManager.t("c2c_enterAmount")) }, suffix = { Text(ad.coin) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        // The total is shown live as amount × price to two decimals, so 100 × "7.20" gives "720.00
        // CNY". An unparsable part counts as 0.
        C2CLine(LanguageManager.t("c2c_totalAmount"), "%.2f %s".format((amt ?: 0.0) * (ad.price.toDoubleOrNull() ?: 0.0), ad.fiat))
        Text(LanguageManager.t("c2c_order_selectPayment"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(vertical = 6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { methods.forEach { m -> C2CChip(c2cPay(m), m == method) { method = m } } }
        if (msg.isNotEmpty()) Text(msg, color = C_RED, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
        C2CButton(LanguageManager.t("common_confirm"), if (buy) C_GREEN else C_RED) {
            // The upper bound is the smaller of the ad's max and the remaining amount. With min
            // 50, max 500 and 300 remaining, 300 passes while 350 and 40 fail.
            val max = minOf(ad.maxAmount.toDoubleOrNull() ?: 0.0, ad.remainingAmount.toDoubleOrNull() ?: 0.0)
            msg = when {
                amount.isBlank() -> LanguageManager.t("c2c_enterAmount")
                // An unparsable min counts as 0.
                amt == null || amt <= 0 || amt < (ad.minAmount.toDoubleOrNull() ?: 0.0) || amt > max -> LanguageManager.t("c2c_invalidAmount")
                else -> ""
            }
            // Validation runs before the busy check, so its message appears even during a request.
            // busy stops a second order while one is in flight.
            if (msg.isNotEmpty() || busy) return@C2CButton
            busy = true
            scope.launch {
                try {
                    // The amount is sent as the trimmed text, not the parsed number, so the server
                    // gets what was typed.
                    val resp = ApiClient.cexApi.createOtcOrder(CreateOtcOrderRequest(ad.id, amount.trim(), method))
                    // Success needs code 0 plus data, and the data's id opens the new order.
                    if (resp.code == 0 && resp.data != null) { showToast(LanguageManager.t("c2c_msg_orderCreated")); onCreated(resp.data.id) }
                    else { msg = resp.message.ifEmpty { LanguageManager.t("c2c_orderFailed") }; showToast(msg) }
                } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e); msg = LanguageManager.t("c2c_networkErrorRetry") }
                // Reset after a success, a server error or a caught exception.
                busy = false
            }
        }
    }
}

/** An order's screen: its steps, details, the seller's payment info for the buyer, and each side's actions. */
@Composable
private fun C2COrderScreen(id: Int, onBack: () -> Unit, showToast: (String) -> Unit, onNavigate: (String) -> Unit) {
    var o by remember { mutableStateOf<OtcOrder?>(null) }
    var qr by remember { mutableStateOf<PaymentQRData?>(null) }
    // act bumps this after each action. As an effect key it cancels the running poll and starts a
    // fresh one immediately.
    var ver by remember { mutableIntStateOf(0) }
    var msg by remember { mutableStateOf("") }
    // Ticked every second by the effect below, so the payment countdown redraws.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    var askCancel by remember { mutableStateOf(false) }
    // null hides the appeal form, "" opens it empty, and any other value is the draft reason.
    var appeal by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Session ids are Long and order ids are Int, so the id is compared as an Int to tell buyer
    // from seller.
    val me = TokenManager.userId.toInt()
    // Reloads after each action and every 5 s while open (the other side acts too).
    LaunchedEffect(id, ver) {
        while (true) {
            try {
                val resp = ApiClient.cexApi.getOtcOrderDetail("$id")
                if (resp.code == 0 && resp.data != null) {
                    o = resp.data
                    // The seller's payment data is fetched only for the buyer, and only until one
                    // fetch succeeds rather than on every poll.
                    if (qr == null && resp.data.buyerId == me) ApiClient.cexApi.getPaymentQR("${resp.data.sellerId}").let { if (it.code == 0 && it.data != null) qr = it.data }
                } else msg = resp.message.ifEmpty { LanguageManager.t("c2c_loadOrderFailed") }
            } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e) }
            // The wait follows every attempt, failed ones included, so polling continues every 5 s
            // while the screen is shown.
            delay(5000)
        }
    }
    // A separate one-second clock. Its key is Unit, so order reloads do not restart it.
    LaunchedEffect(Unit) { while (true) { delay(1000); now = System.currentTimeMillis() } }
    // Shared by all order actions. The cancel prompt closes on any server answer, the appeal form
    // closes only on success, and ver++ reloads the order. A thrown call only sets the network
    // message.
    fun act(done: String, fail: String, call: suspend () -> ApiResponse<Any>) {
        scope.launch {
            try {
                val resp = call()
                msg = if (resp.code == 0) LanguageManager.t(done) else resp.message.ifEmpty { LanguageManager.t(fail) }
                showToast(msg); askCancel = false; if (resp.code == 0) appeal = null; ver++
            } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e); msg = LanguageManager.t("c2c_networkErrorRetry") }
        }
    }
    Column(Modifier.fillMaxSize().background(C_BG)) {
        C2CHeader(LanguageManager.t("c2c_orderTitle"), onBack)
        val d = o
        // Until the first load succeeds, only an error message, if any, is shown.
        if (d == null) { if (msg.isNotEmpty()) Text(msg, color = C_RED, modifier = Modifier.padding(16.dp)) }
        else Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            val buyer = d.buyerId == me
            Text(c2cStatus(d.status), color = C_TXT, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            if (d.status == "pending") {
                // timeoutAt is read as local time in the device's zone. parse(String) ignores any
                // text after the seconds, such as a fraction or a zone suffix. A parse failure
                // gives 0, which makes left negative.
                val left = (try { java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).parse(d.timeoutAt)?.time ?: 0L } catch (_: Exception) { 0L }) - now
                // left is clamped at 0 and split into minutes and seconds: 125000 ms gives 02:05
                // and a negative value gives 00:00. Minutes do not wrap, so 90 minutes shows as
                // 90:00.
                Text("${LanguageManager.t("c2c_timeout")} %02d:%02d".format(maxOf(left, 0) / 60000, maxOf(left, 0) / 1000 % 60), color = C_ORANGE, fontSize = 13.sp)
            }
            // The hint depends on status and role: a pending order tells the buyer to pay and the
            // seller to wait. Statuses other than pending and paid share one text.
            Text(LanguageManager.t(when (d.status) { "pending" -> if (buyer) "c2c_payHint" else "c2c_waitingBuyerPay"; "paid" -> if (buyer) "c2c_markedPaidWait" else "c2c_buyerPaidConfirm"; else -> "c2c_orderUpdated" }),
                color = C_TXT2, fontSize = 13.sp, modifier = Modifier.padding(vertical = 4.dp))
            // Steps: placed → paid → released
            val step = when (d.status) { "pending" -> 0; "paid", "appealing" -> 1; "completed" -> 2; else -> -1 }
            // Steps up to step are green and the current one is bold: pending is 0, paid and
            // appealing are 1, completed is 2. Cancelled, timeout and any other status give -1,
            // which leaves all three grey.
            Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                listOf("c2c_pending", "c2c_paid", "c2c_completed").forEachIndexed { i, k ->
                    Text("${i + 1}. ${LanguageManager.t(k)}", color = if (i <= step) C_GREEN else C_TXT3, fontSize = 12.sp, fontWeight = if (i == step) FontWeight.Bold else FontWeight.Normal)
                }
            }
            C2CLine(LanguageManager.t("c2c_order_orderNo"), d.orderNo)
            // The other party's e-mail, labelled with their role.
            C2CLine(LanguageManager.t(if (buyer) "c2c_order_sellerRole" else "c2c_buyerRole"), if (buyer) d.sellerEmail else d.buyerEmail)
            C2CLine(LanguageManager.t("c2c_unitPrice"), "${d.price} ${d.fiat}")
            C2CLine(LanguageManager.t("c2c_quantity"), "${d.amount} ${d.coin}")
            C2CLine(LanguageManager.t("c2c_totalAmount"), "${d.totalFiat} ${d.fiat}")
            C2CLine(LanguageManager.t("c2c_payment"), c2cPay(d.paymentMethod))
            C2CLine(LanguageManager.t("c2c_statusLabel"), c2cStatus(d.status))
            // The seller's receiving account for the buyer while payment is due
            if (buyer && d.status == "pending") qr?.let { q ->
                Text(LanguageManager.t("c2c_pleaseTransfer"), color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
                // names and qr are both keyed by payment method code. A method the seller has not
                // filled in shows the no-info text.
                Text(q.names[d.paymentMethod] ?: LanguageManager.t("c2c_sellerNoBankInfo"), color = C_TXT, fontSize = 14.sp, modifier = Modifier.padding(vertical = 4.dp))
                val url = q.qr[d.paymentMethod].orEmpty()
                // A missing QR image is reported for every method except bank.
                if (url.isNotEmpty()) { Text(LanguageManager.t("c2c_scanToPay"), color = C_TXT3, fontSize = 12.sp); AsyncImage(url, null, Modifier.size(160.dp)) }
                else if (d.paymentMethod != "bank") Text(LanguageManager.t("c2c_sellerNotUploaded"), color = C_TXT3, fontSize = 12.sp)
            }
            if (msg.isNotEmpty()) Text(msg, color = C_ORANGE, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
            // The buyer marks a pending order as paid, and the seller releases the coin once it is
            // paid.
            if (buyer && d.status == "pending") C2CButton(LanguageManager.t("c2c_order_markPaid"), C_GREEN) { act("c2c_markedPaidWait", "c2c_submitFailed") { ApiClient.cexApi.payOtcOrder("$id") } }
            if (!buyer && d.status == "paid") C2CButton(LanguageManager.t("c2c_confirmReleaseCoin"), C_GREEN) { act("c2c_releasedComplete", "c2c_submitFailed") { ApiClient.cexApi.confirmOtcOrder("$id") } }
            if (d.status == "pending") {
                // Cancelling takes two taps: the first shows a confirmation row with keep and
                // confirm buttons. Either party can cancel while the order is pending.
                if (!askCancel) C2CButton(LanguageManager.t("c2c_order_cancel"), C_TXT3) { askCancel = true }
                else {
                    Text(LanguageManager.t("c2c_confirmCancel"), color = C_TXT, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Box(Modifier.weight(1f)) { C2CButton(LanguageManager.t("c2c_dontCancel"), C_TXT3) { askCancel = false } }
                        Box(Modifier.weight(1f)) { C2CButton(LanguageManager.t("common_confirm"), C_RED) { act("c2c_cancelled", "c2c_chatCancelFailed") { ApiClient.cexApi.cancelOtcOrder("$id") } } }
                    }
                }
            }
            if (d.status == "pending" || d.status == "paid") {
                val a = appeal
                // Appeals are open while the order is pending or paid. The first tap only opens an
                // empty reason field.
                if (a == null) C2CButton(LanguageManager.t("c2c_order_appeal"), C_ORANGE) { appeal = "" }
                else {
                    OutlinedTextField(a, { appeal = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), placeholder = { Text(LanguageManager.t("c2c_appealDesc")) })
                    C2CButton(LanguageManager.t("c2c_submitAppeal"), C_ORANGE) {
                        // A blank reason shows the description hint instead of calling the server.
                        // The reason is sent trimmed.
                        if (a.isBlank()) msg = LanguageManager.t("c2c_appealDesc")
                        else act("c2c_appealSubmittedProcess", "c2c_appealFailed") { ApiClient.cexApi.appealOtcOrder("$id", mapOf("reason" to a.trim())) }
                    }
                }
            }
            // Opens the order's chat through the route "c2c_chat:<id>".
            C2CButton(LanguageManager.t(if (buyer) "c2c_contactSeller" else "c2c_messages"), C_BLUE) { onNavigate("c2c_chat:$id") }
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
private fun C2COrdersTab(openOrder: (Int) -> Unit) {
    // false lists orders where the user is the buyer, and true lists those where they sell.
    var seller by remember { mutableStateOf(false) }
    var list by remember { mutableStateOf<List<OtcOrder>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }
    // Reloads when the role changes. The old list stays until the new one arrives, and a failed
    // load keeps it.
    LaunchedEffect(seller) {
        try {
            val resp = ApiClient.cexApi.getOtcOrders(if (seller) "seller" else "buyer")
            if (resp.code == 0 && resp.data != null) list = resp.data.list
        } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e) }
        // loaded becomes true after the first attempt and stays true, so the empty hint also shows
        // after a failed first load.
        loaded = true
    }
    Column {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            C2CChip(LanguageManager.t("c2c_buyerRole"), !seller) { seller = false }
            C2CChip(LanguageManager.t("c2c_order_sellerRole"), seller) { seller = true }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            if (loaded && list.isEmpty()) item { Text(LanguageManager.t("c2c_orders_noOrders"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(32.dp)) }
            // Rows are keyed by order id and coloured by role: sells red, buys green.
            items(list, key = { it.id }) { o ->
                Column(Modifier.fillMaxWidth().clickable { openOrder(o.id) }.padding(horizontal = 16.dp, vertical = 10.dp)) {
                    Row {
                        Text("${LanguageManager.t(if (seller) "common_sell" else "common_buy")} ${o.amount} ${o.coin}", color = if (seller) C_RED else C_GREEN,
                            fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text(c2cStatus(o.status), color = C_TXT2, fontSize = 13.sp)
                    }
                    // The 'T' in createdAt is replaced by a space for display.
                    Text("${o.totalFiat} ${o.fiat} · ${o.orderNo} · ${o.createdAt.replace('T', ' ')}", color = C_TXT3, fontSize = 11.sp)
                }
            }
        }
    }
}

/** Order conversations: one row per order with its last message and unread count. */
@Composable
private fun C2CMessagesTab(onNavigate: (String) -> Unit) {
    // Each row pairs a notification with a ConvData built from the matching order.
    var rows by remember { mutableStateOf<List<Pair<C2CNotification, ConvData>>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        try {
            val me = TokenManager.userId.toInt()
            // Orders from both roles are merged by id. A role whose response has no data adds
            // nothing.
            val orders = listOf("buyer", "seller").flatMap { ApiClient.cexApi.getOtcOrders(it).data?.list.orEmpty() }.associateBy { it.id }
            val resp = ApiClient.cexApi.getC2CNotifications()
            // Notifications whose order is in neither list are dropped. The counterparty id is the
            // seller when the user bought and the buyer otherwise.
            if (resp.code == 0 && resp.data != null) rows = resp.data.notifications.mapNotNull { n ->
                orders[n.orderId]?.let { o -> n to ConvData(if (o.buyerId == me) o.sellerId else o.buyerId, n.otherName, "${o.amount} ${o.coin}", n.status, n.lastMsgTime, o) }
            }
        } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e) }
        // Set after both success and failure, so the empty hint can follow a failed load.
        loaded = true
    }
    LazyColumn(Modifier.fillMaxSize()) {
        if (loaded && rows.isEmpty()) item { Text(LanguageManager.t("c2c_messages_noMessages"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(32.dp)) }
        // One row per notification, keyed by its order id. A tap runs OpenC2CChatAction with that
        // notification.
        items(rows, key = { it.first.orderId }) { (n, c) ->
            Row(Modifier.fillMaxWidth().clickable(onClick = OpenC2CChatAction(onNavigate, n)).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("${c.counterpartyName} · ${c.lastAmount} · ${c2cStatus(c.lastStatus)}", color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    // Falls back to the order number when there is no last message.
                    Text(n.lastMsg.ifEmpty { c.order.orderNo }, color = C_TXT3, fontSize = 12.sp, maxLines = 1)
                }
                Column(horizontalAlignment = Alignment.End) {
                    // Takes the last 8 characters and then their first 5, so a time ending in
                    // "T14:03:22" shows as "14:03".
                    Text(c.lastTime.replace('T', ' ').takeLast(8).take(5), color = C_TXT3, fontSize = 11.sp)
                    // The red unread badge appears only when the count is above zero.
                    if (n.unread > 0) Text("${n.unread}", color = Color.White, fontSize = 10.sp, modifier = Modifier.clip(CircleShape).background(C_RED).padding(horizontal = 6.dp, vertical = 1.dp))
                }
            }
        }
    }
}

/** The chat of one order between its buyer and seller: text and images, marked read, refreshed while open. */
@Composable
fun C2CChatLoader(orderId: Int, onBack: () -> Unit, showToast: (String) -> Unit, onLoginSuccess: () -> Unit) {
    // This screen has its own login gate. Leaving the login page also leaves the chat.
    var loggedIn by remember { mutableStateOf(TokenManager.isLoggedIn()) }
    if (!loggedIn) { LoginPage(onBack = onBack, onLoginSuccess = { loggedIn = true; onLoginSuccess() }); return }
    // Compared with each message's fromUid to place it on the right (mine) or the left.
    val me = TokenManager.userId.toInt()
    var order by remember { mutableStateOf<OtcOrder?>(null) }
    var msgs by remember { mutableStateOf<List<OtcChatMsg>>(emptyList()) }
    var input by remember { mutableStateOf("") }
    var err by remember { mutableStateOf("") }
    var ver by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val listState = rememberLazyListState()
    // The order loads once per orderId. It names the other party for the header and for each sent
    // message.
    LaunchedEffect(orderId) {
        try {
            val resp = ApiClient.cexApi.getOtcOrderDetail(orderId.toString())
            if (resp.code == 0 && resp.data != null) order = resp.data else err = resp.message.ifEmpty { LanguageManager.t("c2c_loadOrderFailed") }
        } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e); err = LanguageManager.t("c2c_loadOrderFailed") }
    }
    // Polls every 3 s. ver++ after a send restarts the loop for an immediate refresh.
    LaunchedEffect(orderId, ver) {
        while (true) {
            try {
                val resp = ApiClient.cexApi.getOtcChat(orderId.toString())
                if (resp.code == 0 && resp.data != null) {
                    msgs = resp.data.list
                    // While any message from the other side is in the list, the read mark is sent
                    // on every poll.
                    if (msgs.any { it.fromUid != me }) ApiClient.cexApi.markChatRead(mapOf("order_id" to orderId))
                }
            } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e) }
            delay(3000)
        }
    }
    // Keyed on the count, so it scrolls to the newest message when messages are added but not on
    // polls that return the same number.
    LaunchedEffect(msgs.size) { if (msgs.isNotEmpty()) listState.scrollToItem(msgs.size - 1) }
    // 0 until the order has loaded.
    val other = order?.let { if (it.buyerId == me) it.sellerId else it.buyerId } ?: 0
    fun send(text: String, url: String) {
        scope.launch {
            try {
                val resp = ApiClient.cexApi.sendOtcChat(SendChatRequest(orderId, other, text, url))
                // A sent text clears the input, while an image send leaves any draft in place.
                // Success also clears the error and triggers a reload.
                if (resp.code == 0) { if (url.isEmpty()) input = ""; err = ""; ver++ } else { err = resp.message.ifEmpty { LanguageManager.t("chat_sendFailed") }; showToast(err) }
            } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e); err = LanguageManager.t("chat_sendFailed") }
        }
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            try {
                val resp = c2cUpload(ctx, uri)
                // The image goes out as a message with empty text and the uploaded url. An upload
                // that returns no url is treated as failed.
                if (resp.code == 0 && resp.data != null && resp.data.url.isNotEmpty()) send("", resp.data.url)
                else { err = resp.message.ifEmpty { LanguageManager.t("common_uploadFailed") }; showToast(err) }
            } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e); err = LanguageManager.t("common_uploadFailed") }
        }
    }
    Column(Modifier.fillMaxSize().background(C_BG)) {
        // The header shows the other party's e-mail once the order has loaded, and a generic title
        // before that.
        C2CHeader(order?.let { if (it.buyerId == me) it.sellerEmail else it.buyerEmail } ?: LanguageManager.t("c2c_messages"), onBack)
        order?.let { Text("${it.orderNo} · ${it.amount} ${it.coin} · ${it.totalFiat} ${it.fiat} · ${c2cStatus(it.status)}", color = C_TXT3, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp)) }
        if (err.isNotEmpty()) Text(err, color = C_RED, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp))
        LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp), state = listState) {
            // The empty hint also shows before the first poll returns.
            if (msgs.isEmpty()) item { Text(LanguageManager.t("c2c_messages_noMessages"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(24.dp)) }
            items(msgs, key = { it.id }) { m ->
                val mine = m.fromUid == me
                Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
                    // A message can hold an image, text or both, and each part is drawn only when
                    // non-empty.
                    if (m.imageURL.isNotEmpty()) AsyncImage(m.imageURL, null, Modifier.size(160.dp).clip(RoundedCornerShape(10.dp)))
                    if (m.message.isNotEmpty()) Text(m.message, color = if (mine) Color.White else C_TXT, fontSize = 14.sp,
                        modifier = Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(12.dp)).background(if (mine) C_BLUE else C_CARD).padding(horizontal = 12.dp, vertical = 8.dp))
                    // The five characters after 'T' are the hours and minutes of createdAt.
                    Text(m.createdAt.substringAfter('T').take(5), color = C_TXT3, fontSize = 10.sp)
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { picker.launch("image/*") }) { Icon(Icons.Default.AddCircle, contentDescription = "image", tint = C_TXT2) }
            OutlinedTextField(input, { input = it }, modifier = Modifier.weight(1f), maxLines = 3, placeholder = { Text(LanguageManager.t("c2c_chatPlaceholder")) })
            Spacer(Modifier.width(8.dp))
            // Blank input is ignored, and text is sent trimmed.
            Button(onClick = { if (input.isNotBlank()) send(input.trim(), "") }, colors = ButtonDefaults.buttonColors(containerColor = C_BLUE)) { Text(LanguageManager.t("chat_send")) }
        }
    }
}

@Composable
private fun C2CTitle(text: String) { Text(text, color = C_TXT, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 18.dp, bottom = 6.dp)) }

@Composable
private fun C2CField(f: SnapshotStateMap<String, String>, key: String, label: String, number: Boolean = false) {
    // Bound to one key of the shared form map, and an absent key reads as "". number changes only
    // the keyboard, not what can be typed.
    OutlinedTextField(f[key] ?: "", { f[key] = it }, modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), singleLine = true, placeholder = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Decimal else KeyboardType.Text))
}

/** Quick buy/sell: an amount that the server matches to the best ad; the current quick order with pay and cancel, and the list. */
@Composable
private fun C2CQuickTab(showToast: (String) -> Unit, openOrder: (Int) -> Unit) {
    var buy by remember { mutableStateOf(true) }
    var amount by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf("") }
    // Quick orders arrive as raw maps rather than a model class, so fields are read by their JSON
    // keys.
    var cur by remember { mutableStateOf<Map<String, Any>?>(null) }
    var list by remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    var ver by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    // Gson stores JSON numbers in such maps as Double, so an id of 12.0 becomes 12. A missing or
    // non-numeric id gives 0.
    fun Map<String, Any>.id() = (this["id"] as? Number)?.toInt() ?: 0
    LaunchedEffect(ver) {
        try {
            // Each change of ver reloads the list and, when an order is current, fetches that
            // order again by id.
            ApiClient.cexApi.getQuickOrders().let { if (it.code == 0 && it.data != null) list = it.data }
            cur?.let { c -> ApiClient.cexApi.getQuickOrder("${c.id()}").let { if (it.code == 0 && it.data != null) cur = it.data } }
        } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e) }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
        Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            C2CChip(LanguageManager.t("c2c_buyUsdt"), buy) { buy = true }; C2CChip(LanguageManager.t("c2c_sellUsdt"), !buy) { buy = false }
        }
        OutlinedTextField(amount, { amount = it; msg = "" }, modifier = Modifier.fillMaxWidth(), singleLine = true, placeholder = { Text(LanguageManager.t("c2c_enterAmount")) },
            suffix = { Text("USDT") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        if (msg.isNotEmpty()) Text(msg, color = C_ORANGE, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
        C2CButton(LanguageManager.t(if (buy) "common_buy" else "common_sell"), if (buy) C_GREEN else C_RED) {
            // Blank input asks for an amount. Text that does not parse, or parses to 0 or less, is
            // invalid.
            if ((amount.toDoubleOrNull() ?: 0.0) <= 0) msg = LanguageManager.t(if (amount.isBlank()) "c2c_enterAmount" else "c2c_invalidAmount")
            else c2cRun(scope, showToast, { msg = it }, "c2c_msg_orderCreated", "c2c_orderFailed", {
                // Sends the side, the amount as trimmed text and a fixed fiat of CNY. The returned
                // order becomes current at once, before done clears the field and bumps ver.
                ApiClient.cexApi.createQuickOrder(mapOf("side" to if (buy) "buy" else "sell", "amount" to amount.trim(), "fiat" to "CNY")).also { r -> r.data?.let { cur = it } }
            }) { amount = ""; ver++ }
        }
        // Only a pending current order gets pay and cancel buttons.
        cur?.let { c ->
            val id = c.id(); val pending = c["status"] == "pending"
            C2CTitle("${c["merchant"] ?: ""} · ${c2cStatus("${c["status"]}")}")
            C2CLine(LanguageManager.t("c2c_order_orderNo"), "${c["order_no"]}")
            C2CLine(LanguageManager.t("c2c_unitPrice"), "${c["price"]} ${c["fiat"]}")
            C2CLine(LanguageManager.t("c2c_quantity"), "${c["amount"]} ${c["coin"]}")
            C2CLine(LanguageManager.t("c2c_totalAmount"), "${c["total_fiat"]} ${c["fiat"]}")
            // Pay appears only when buyer_id, a JSON number, matches the session user, so a seller
            // sees only cancel and details.
            if (pending && (c["buyer_id"] as? Number)?.toInt() == TokenManager.userId.toInt())
                C2CButton(LanguageManager.t("c2c_order_markPaid"), C_GREEN) { c2cRun(scope, showToast, { msg = it }, "c2c_markedPaidWait", "c2c_submitFailed", { ApiClient.cexApi.payQuickOrder("$id") }) { ver++ } }
            if (pending) C2CButton(LanguageManager.t("c2c_order_cancel"), C_TXT3) { c2cRun(scope, showToast, { msg = it }, "c2c_cancelled", "c2c_chatCancelFailed", { ApiClient.cexApi.cancelQuickOrder("$id") }) { ver++ } }
            // The current quick order's id is handed to openOrder, which opens the full order
            // screen.
            C2CButton(LanguageManager.t("c2c_viewDetails"), C_BLUE) { openOrder(id) }
        }
        C2CTitle(LanguageManager.t("c2c_myOrders"))
        if (list.isEmpty()) Text(LanguageManager.t("c2c_orders_noOrders"), color = C_TXT3, fontSize = 13.sp)
        // Tapping a row makes it current and bumps ver, which fetches its latest state.
        list.forEach { o ->
            Row(Modifier.fillMaxWidth().clickable { cur = o; ver++ }.padding(vertical = 8.dp)) {
                Text("${o["amount"]} ${o["coin"]} · ${o["total_fiat"]} ${o["fiat"]}", color = C_TXT, fontSize = 13.sp, modifier = Modifier.weight(1f))
                Text(c2cStatus("${o["status"]}"), color = C_TXT2, fontSize = 13.sp)
            }
        }
    }
}

/** The merchant centre: VIP status and its unlock rules, the application, the bond, payment methods and own ads; a heartbeat while open. */
@Composable
private fun C2CMerchantTab(showToast: (String) -> Unit) {
    // The user's own id, used to fetch their payment QR codes.
    val me = TokenManager.userId.toInt()
    var m by remember { mutableStateOf<OtcMerchant?>(null) }
    var cfg by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var vip by remember { mutableStateOf<VipStatus?>(null) }
    var ads by remember { mutableStateOf<List<OtcAd>>(emptyList()) }
    var qr by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var ver by remember { mutableIntStateOf(0) }
    // A message shown under the section (apply, bond, pay, ad) that caused it
    var msg by remember { mutableStateOf("" to "") }
    // One form map holds the application, payment and ad fields, keyed by the names sent to the
    // server.
    val f = remember { mutableStateMapOf<String, String>() }
    var adSell by remember { mutableStateOf(true) }
    var adFiat by remember { mutableStateOf("CNY") }
    var methods by remember { mutableStateOf(setOf<String>()) }
    var qrFor by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // Each pair is a payment field key and its label key. The save button sends the keys exactly
    // as written here.
    val payKeys = listOf("alipay" to "c2c_alipay", "alipay_name" to "c2c_alipayName", "wechat" to "c2c_wechat", "wechat_name" to "c2c_wechatName",
        "bank_info" to "c2c_cardNumber", "bank_name" to "c2c_bankName")
    LaunchedEffect(ver) {
        try {
            ApiClient.cexApi.getMerchantStatus().let { r -> if (r.code == 0 && r.data != null) { m = r.data
                // The payment fields are copied from the server only while "alipay" is absent,
                // that is on the first load, so later reloads do not overwrite edits.
                if (f["alipay"] == null) with(r.data) { f.putAll(mapOf("alipay" to alipay, "alipay_name" to alipayName, "wechat" to wechat, "wechat_name" to wechatName, "bank_info" to bankInfo, "bank_name" to bankName)) } } }
            ApiClient.cexApi.getOtcConfig().let { if (it.code == 0 && it.data != null) cfg = it.data }
            ApiClient.cexApi.getVipStatus().let { if (it.code == 0 && it.data != null) vip = it.data }
            ApiClient.cexApi.getMyOtcAds().let { if (it.code == 0 && it.data != null) ads = it.data.list }
            // qr maps method codes to image urls. A chip below lights up when its method has one.
            ApiClient.cexApi.getPaymentQR("$me").let { if (it.code == 0 && it.data != null) qr = it.data.qr }
        } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e) }
    }
    // Sends a heartbeat once a minute while the tab is composed. Failures are logged and the loop
    // keeps going.
    LaunchedEffect(Unit) { while (true) { try { ApiClient.cexApi.merchantHeartbeat() } catch (e: Exception) { Log.e("CEX", "error in C2CPages.kt", e) }; delay(60_000) } }
    // c2cRun tagged with a section. Success bumps ver, which reruns all five loads above.
    fun act(sec: String, ok: String, fail: String, call: suspend () -> ApiResponse<*>) = c2cRun(scope, showToast, { msg = sec to it }, ok, fail, call) { ver++ }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) act("pay", "c2c_qrUploaded", "common_uploadFailed") {
            val up = c2cUpload(ctx, uri)
            if (up.code == 0 && up.data != null) ApiClient.cexApi.updateMerchantPayment(mapOf("${qrFor}_qr" to up.data.url)) else up
        }
    }
    // A local composable that reads msg. Each section calls it with its own tag.
    @Composable fun Note(sec: String) { if (msg.first == sec && msg.second.isNotEmpty()) Text(msg.second, color = C_ORANGE, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp)) }
    // -1 means no merchant record. The texts below treat 0 as pending review, 1 as verified and 2
    // as rejected, with a remark.
    val st = m?.status ?: -1
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
        vip?.let { v ->
            C2CTitle("${LanguageManager.t("c2c_vipTitle")} ${v.vipLevel}")
            C2CLine(LanguageManager.t("c2c_usdtBalance"), "%.2f USDT".format(v.holdings))
            C2CLine(LanguageManager.t("c2c_tradeVolume"), "%.2f USDT".format(v.tradeVolume30d))
            Text(LanguageManager.t("c2c_vipUnlockRules"), color = C_TXT2, fontSize = 12.sp)
            // vip_levels holds one "balance:volume" pair per level, separated by commas.
            // "1000:5000,10000:50000" gives level 1 at ≥ 1000 / ≥ 5000 and level 2 at ≥ 10000 / ≥
            // 50000. Levels up to vipLevel are green.
            cfg["vip_levels"]?.split(",")?.forEachIndexed { i, l ->
                Text("${LanguageManager.t("c2c_vipTitle")} ${i + 1}: ${LanguageManager.t("c2c_usdtBalance")} ≥ ${l.substringBefore(':')} / ${LanguageManager.t("c2c_tradeVolume")} ≥ ${l.substringAfter(':')} USDT",
                    color = if (v.vipLevel > i) C_GREEN else C_TXT3, fontSize = 12.sp)
            }
        }
        C2CTitle(LanguageManager.t("c2c_merchantCenterTitle"))
        Text(LanguageManager.t(when (st) { 0 -> "c2c_merchant_pending"; 1 -> "c2c_verifiedMerchant"; 2 -> "c2c_applyFailed"; else -> "c2c_merchantApply_desc" }),
            color = if (st == 1) C_GREEN else C_TXT2, fontSize = 13.sp)
        if (st == 2) Text(m?.remark.orEmpty(), color = C_RED, fontSize = 13.sp)
        if (st == 0) Text(LanguageManager.t("c2c_merchantApply_pendingHint"), color = C_TXT3, fontSize = 12.sp)
        // The application form shows when there is no record or after a rejection.
        if (st == -1 || st == 2) {
            C2CField(f, "real_name", LanguageManager.t("c2c_merchantApply_enterRealName"))
            C2CField(f, "id_card_number", LanguageManager.t("c2c_idCardNum"))
            C2CField(f, "contact", LanguageManager.t("c2c_phone"))
            Note("apply")
            C2CButton(LanguageManager.t("c2c_merchant_submit")) {
                // Real name and ID number are required, while contact may be empty. All three are
                // sent trimmed.
                val miss = if (f["real_name"].isNullOrBlank()) "c2c_merchantApply_fillRealName" else if (f["id_card_number"].isNullOrBlank()) "c2c_merchantApply_fillIdNumber" else ""
                if (miss.isNotEmpty()) msg = "apply" to LanguageManager.t(miss)
                else act("apply", "c2c_merchant_applySuccess", "c2c_merchantApply_applyFailed") { ApiClient.cexApi.applyMerchant(listOf("real_name", "id_card_number", "contact").associateWith { f[it].orEmpty().trim() }) }
            }
        }
        val d = m
        // The bond section is only for pending and verified merchants.
        if (d != null && st >= 0 && st != 2) {
            // The required bond comes from the config. When it is missing it counts as 0, so the
            // withdraw button shows.
            val need = cfg["bond_amount"]?.toDoubleOrNull() ?: 0.0
            C2CLine(LanguageManager.t("c2c_merchantApply_bondBalance"), "%.2f / %.2f %s".format(d.bondAmount, need, d.bondCoin))
            Text(LanguageManager.t("c2c_merchantApply_bondNotice"), color = C_TXT3, fontSize = 12.sp)
            Note("bond")
            // Below the requirement, the button deposits exactly the shortfall: with need 1000 and
            // bond 400 it deposits 600. At or above the requirement a withdraw button shows
            // instead.
            if (d.bondAmount < need) C2CButton(LanguageManager.t("c2c_merchantApply_depositBond"), C_GREEN) {
                act("bond", "c2c_merchantApply_bondDeposited", "c2c_merchantApply_bondDepositFailed") { ApiClient.cexApi.depositBond(mapOf("amount" to (need - d.bondAmount), "coin" to d.bondCoin)) }
            } else C2CButton(LanguageManager.t("c2c_bond_withdraw"), C_TXT3) { act("bond", "c2c_merchantApply_bondWithdrawSubmitted", "c2c_submitFailed") { ApiClient.cexApi.withdrawBond() } }
        }
        // Payment methods and ads are managed only by a verified merchant.
        if (st == 1) {
            C2CTitle(LanguageManager.t("c2c_paymentManageTitle"))
            payKeys.forEach { (k, l) -> C2CField(f, k, LanguageManager.t(l)) }
            Row(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip lights up when a QR url exists for its method. Tapping it picks an image,
                // which the picker callback uploads.
                listOf("alipay" to "c2c_alipayQr", "wechat" to "c2c_wechatQr").forEach { (k, l) -> C2CChip(LanguageManager.t(l), qr[k] != null) { qrFor = k; picker.launch("image/*") } }
            }
            Note("pay")
            C2CButton(LanguageManager.t("common_save")) {
                // Saving needs at least one of the alipay, wechat or bank_info fields, and the
                // name fields are optional. All six fields are sent trimmed.
                if (listOf("alipay", "wechat", "bank_info").all { f[it].isNullOrBlank() }) msg = "pay" to LanguageManager.t("c2c_merchantApply_fillPaymentMethod")
                else act("pay", "c2c_merchantApply_paymentInfoSaved", "c2c_saveFailed") { ApiClient.cexApi.updateMerchantPayment(payKeys.associate { (k, _) -> k to f[k].orEmpty().trim() }) }
            }
            C2CTitle(LanguageManager.t("c2c_adManage"))
            if (ads.isEmpty()) Text(LanguageManager.t("c2c_adManage_publishFirst"), color = C_TXT3, fontSize = 12.sp)
            ads.forEach { a ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("${LanguageManager.t(if (a.side == "buy") "common_buy" else "common_sell")} ${a.price} ${a.fiat} · ${a.remainingAmount}/${a.totalAmount} ${a.coin}", color = C_TXT, fontSize = 13.sp)
                        Text("${LanguageManager.t("c2c_limit")} ${a.minAmount} - ${a.maxAmount} · ${LanguageManager.t(if (a.status == 1) "c2c_adActive" else "c2c_adInactive")}", color = C_TXT3, fontSize = 12.sp)
                    }
                    val on = a.status == 1
                    // A chip with on=false used as a button. It sends status "0" to unlist an
                    // active ad and "1" to list an inactive one.
                    C2CChip(LanguageManager.t(if (on) "c2c_unlistAd" else "c2c_listAd"), false) {
                        act("ad", if (on) "c2c_adInactive" else "c2c_adActive", "c2c_submitFailed") { ApiClient.cexApi.updateOtcAd(a.id, mapOf("status" to if (on) "0" else "1")) }
                    }
                }
            }
            Text(LanguageManager.t("c2c_adManage_direction"), color = C_TXT3, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            Row(Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Side chips come first, then fiat chips from the config, which default to CNY.
                C2CChip(LanguageManager.t("common_sell"), adSell) { adSell = true }; C2CChip(LanguageManager.t("common_buy"), !adSell) { adSell = false }
                (cfg["fiats"] ?: "CNY").split(",").forEach { x -> C2CChip(x, x == adFiat) { adFiat = x } }
            }
            C2CField(f, "price", "${LanguageManager.t("c2c_price")} ($adFiat)", true)
            C2CField(f, "total_amount", "${LanguageManager.t("c2c_quantity")} (USDT)", true)
            C2CField(f, "min_amount", LanguageManager.t("c2c_ad_minLimit"), true)
            C2CField(f, "max_amount", LanguageManager.t("c2c_ad_maxLimit"), true)
            Text(LanguageManager.t("c2c_adManage_payment"), color = C_TXT3, fontSize = 12.sp)
            Row(Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping a method toggles it in the set.
                listOf("alipay", "wechat", "bank").forEach { p -> C2CChip(c2cPay(p), p in methods) { methods = if (p in methods) methods - p else methods + p } }
            }
            Note("ad")
            C2CButton(LanguageManager.t("c2c_ad_publish"), C_GREEN) {
                // Each field is parsed after trimming, and an empty or unparsable value counts as
                // 0.
                val n = listOf("price", "total_amount", "min_amount", "max_amount").map { f[it]?.trim()?.toDoubleOrNull() ?: 0.0 }
                // The rules are price > 0, total > 0 and 0 < min ≤ max ≤ total. With total 1000,
                // min 100 and max 500 passes, but max 1500 fails. At least one payment method is
                // also needed.
                val err = when { n[0] <= 0 -> "c2c_enterValidPrice"; n[1] <= 0 -> "c2c_enterValidTotal"; n[2] <= 0 || n[2] > n[3] || n[3] > n[1] -> "c2c_amountRange"
                    methods.isEmpty() -> "c2c_selectPaymentMethod"; else -> "" }
                if (err.isNotEmpty()) msg = "ad" to LanguageManager.t(err)
                else act("ad", "c2c_adActive", "c2c_postFailed") {
                    // All four keys are present here, because each value had to parse above zero.
                    // Values are sent as trimmed text, and the methods are joined with commas in
                    // the order they were picked.
                    ApiClient.cexApi.createOtcAd(mapOf("side" to if (adSell) "sell" else "buy", "coin" to "USDT", "fiat" to adFiat, "price" to f["price"]!!.trim(),
                        "total_amount" to f["total_amount"]!!.trim(), "min_amount" to f["min_amount"]!!.trim(), "max_amount" to f["max_amount"]!!.trim(), "payment_methods" to methods.joinToString(",")))
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

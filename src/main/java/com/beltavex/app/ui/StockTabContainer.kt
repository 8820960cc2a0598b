/*
 * Builds the US stock section: a header with a market-session badge, a four-tab strip, and a
 * content area showing either a tab page or a stock detail over it. StockTabContainer fetches the
 * market status and tickers once. It owns the selected stock in a MutableState that the market,
 * watchlist, trade and detail pages read and write, so choosing a stock anywhere changes what the
 * detail and trade form show. Pages call ApiClient.cexApi directly and count code 0 with non-null
 * data as success; otherwise they keep their previous state. Several pages gate their calls on
 * TokenManager.isLoggedIn().
 */
package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.R
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.StockAccountStatus
import com.beltavex.app.data.model.StockAccountSummaryData
import com.beltavex.app.data.model.StockCompanyInfo
import com.beltavex.app.data.model.StockKlineData
import com.beltavex.app.data.model.StockOrderData
import com.beltavex.app.data.model.StockPositionsData
import com.beltavex.app.data.model.StockTickerData
import com.beltavex.app.data.model.StockTransferRequest
import com.beltavex.app.data.model.StockWatchlistItem
import kotlinx.coroutines.launch
import kotlin.math.abs

// One labelled amount of the stock account summary, sharing the row's width.
@Composable fun FundCol(scope: RowScope, label: String, value: String) = with(scope) {
    // weight(1f) inside the caller's RowScope splits the row evenly, so three FundCols each take a
    // third of the width.
    Column(Modifier.weight(1f)) { Text(label, color = ST_TXT3, fontSize = 11.sp); Text(value, color = ST_TXT, fontSize = 13.sp) }
}

/** US stocks: market, watchlist, trade and portfolio tabs; a tapped stock opens its detail over the tab. */
@Composable
fun StockTabContainer(onBack: () -> Unit, showToast: (String) -> Unit) {
    // Tab index from 0 to 3 in the order of tabs below; any value past 2 falls through to the
    // portfolio page.
    var tab by remember { mutableStateOf(0) }
    // When true, the detail replaces whichever tab page is current; the back arrow and any tab tap
    // clear it.
    var detail by remember { mutableStateOf(false) }
    // The stock that the detail shows and the trade tab trades.
    val sel = remember { mutableStateOf(StockTickerData()) }
    var tickers by remember { mutableStateOf<List<StockTickerData>>(emptyList()) }
    var market by remember { mutableStateOf("") }
    // The two calls share one try, so an exception from the status call also skips the ticker
    // fetch and leaves the list empty.
    LaunchedEffect(Unit) {
        try {
            val m = ApiClient.cexApi.getStockMarketStatus()
            if (m.code == 0 && m.data != null) market = m.data["status"]?.toString() ?: ""
            val resp = ApiClient.cexApi.getStockTickers()
            // Fills the selection only while it is still the blank default, so a stock the user
            // already chose is not overwritten; an empty response leaves it blank.
            if (resp.code == 0 && resp.data != null) { tickers = resp.data; if (sel.value.symbol.isEmpty()) resp.data.firstOrNull()?.let { sel.value = it } }
        } catch (e: Exception) { Log.e("CEX", "error in StockTabContainer.kt", e) }
    }
    // The order of this list fixes the tab indices that the when(tab) below relies on.
    val tabs = listOf(StockTabItem(LanguageManager.t("stock_tab_market"), R.drawable.ic_explore_stocks), StockTabItem(LanguageManager.t("common_favorites"), R.drawable.ic_earn),
        StockTabItem(LanguageManager.t("common_trade"), R.drawable.ic_transfer), StockTabItem(LanguageManager.t("stock_holding"), R.drawable.ic_asset_trading))
    Column(Modifier.fillMaxSize().background(C_BG)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Back first closes an open detail and leaves the section through onBack only when no
            // detail is open.
            Box(Modifier.size(32.dp).clickable { if (detail) detail = false else onBack() }, contentAlignment = Alignment.Center) { IcoArrow(Modifier.size(22.dp)) }
            Spacer(Modifier.width(12.dp))
            Text(LanguageManager.t("explore_usStockTrading"), color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // Maps the server's session string to a label key. An empty status means not loaded
            // yet and hides the badge; any unknown value is shown as closed.
            val ml = when (market) { "premarket" -> "stock_marketPre"; "regular" -> "stock_marketRegular"; "afterhours" -> "stock_marketAfter"; "" -> null; else -> "stock_marketClosed" }
            // Only the regular session is tinted green.
            if (ml != null) Text(LanguageManager.t(ml), color = if (market == "regular") ST_GREEN else C_TXT2, fontSize = 11.sp,
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(C_CARD).padding(horizontal = 8.dp, vertical = 4.dp))
        }
        Row(Modifier.fillMaxWidth()) {
            // Tapping a tab also closes the detail, so the chosen page shows at once.
            tabs.forEachIndexed { i, it ->
                Column(Modifier.weight(1f).clickable { tab = i; detail = false }.padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Image(painterResource(it.ico), null, Modifier.size(18.dp))
                    Text(it.label, color = if (tab == i) ST_TXT else ST_TXT3, fontSize = 13.sp, fontWeight = if (tab == i) FontWeight.Bold else FontWeight.Normal)
                    // The underline bar is always laid out, just transparent when unselected, so
                    // every tab keeps the same height.
                    Box(Modifier.padding(top = 4.dp).width(24.dp).height(2.dp).background(if (tab == i) ST_TXT else Color.Transparent))
                }
            }
        }
        HorizontalDivider(color = ST_DIV)
        // weight(1f) lets the page take all the height the header and tab strip leave.
        Box(Modifier.weight(1f)) {
            // The detail's trade button closes it and switches to the trade tab, where sel still
            // holds the same stock.
            if (detail) stockDetail(sel.value) { detail = false; tab = 2 }
            else when (tab) {
                // SelectTradeStock(it, sel) is built and invoked at once, and only then does the
                // detail open.
                0 -> stockMarket(tickers) { SelectTradeStock(it, sel)(); detail = true }
                // This callback only opens the detail; the watchlist page handles sel itself
                // before calling it.
                1 -> stockWatchlist(sel) { detail = true }
                2 -> stockTrade(tickers, sel, showToast)
                else -> stockPortfolio(showToast)
            }
        }
    }
}

@Composable
private fun stockRow(symbol: String, name: String, price: String, change: String, up: Boolean, on: Boolean = false, onClick: () -> Unit) {
    // on paints the card background to mark a row; the trade list sets it for the row whose symbol
    // matches sel.
    Row(Modifier.fillMaxWidth().background(if (on) C_CARD else Color.Transparent).clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(symbol, color = ST_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(name, color = ST_TXT3, fontSize = 11.sp, maxLines = 1)
        }
        // "$$price" renders a literal dollar sign followed by the price text.
        Text("$$price", color = ST_TXT, fontSize = 14.sp, modifier = Modifier.padding(end = 12.dp))
        // A fixed 72dp badge keeps the change column aligned. Its colour follows isUp, not the
        // sign shown in the text.
        Text(change, color = Color.White, fontSize = 12.sp, modifier = Modifier.width(72.dp).clip(RoundedCornerShape(4.dp)).background(if (up) ST_GREEN else ST_RED).padding(vertical = 4.dp, horizontal = 6.dp))
    }
}

/**
 * The selected segment is dark-filled with white text. The caller's modifier comes first, so a
 * weight applies before the clip, background and padding.
 */
@Composable
private fun stockSeg(label: String, on: Boolean, m: Modifier, onClick: () -> Unit) =
    Text(label, color = if (on) Color.White else C_TXT2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
        modifier = m.clip(RoundedCornerShape(6.dp)).background(if (on) ST_TXT else C_CARD).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 7.dp))

/**
 * decimal chooses the numeric keyboard and is the default; only the search box passes false.
 */
@Composable
private fun stockField(v: String, label: String, decimal: Boolean = true, onChange: (String) -> Unit) =
    OutlinedTextField(v, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (decimal) KeyboardType.Decimal else KeyboardType.Text))

/**
 * The pair's first value picks green for success or red for failure, and null renders nothing.
 */
@Composable
private fun stockMsg(msg: Pair<Boolean, String>?) { msg?.let { Text(it.second, color = if (it.first) ST_GREEN else ST_RED, fontSize = 12.sp) } }

@Composable
private fun stockLogin() = Text(LanguageManager.t("common.loginToView"), color = ST_TXT3, fontSize = 14.sp, modifier = Modifier.padding(24.dp))

@Composable
private fun stockMarket(tickers: List<StockTickerData>, open: (StockTickerData) -> Unit) {
    // Search text and sort mode live only while the market tab is composed, so switching tabs
    // resets them.
    var q by remember { mutableStateOf("") }
    var hot by remember { mutableStateOf(true) }
    // Hot: the biggest movers first; most active: the largest volume first.
    val list = tickers.filter { q.isBlank() || it.symbol.contains(q.trim(), true) || it.name.contains(q.trim(), true) }
        .sortedByDescending { if (hot) abs(it.changePercentValue) else it.volume.toDoubleOrNull() ?: 0.0 }
    // Hot sorts by absolute change, so -5% ranks above +3%. Most active sorts by volume, where an
    // unparsable volume counts as 0 and sinks to the end.
    Column {
        Box(Modifier.padding(horizontal = 16.dp)) { stockField(q, LanguageManager.t("stock_searchHint"), false) { q = it } }
        Row(Modifier.padding(16.dp, 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            stockSeg(LanguageManager.t("stock_hotStocks"), hot, Modifier) { hot = true }
            stockSeg(LanguageManager.t("stock_mostActive"), !hot, Modifier) { hot = false }
        }
        // Tells an empty feed apart from a filter with no hits; only the latter suggests other
        // keywords.
        if (list.isEmpty()) Column(Modifier.padding(24.dp)) {
            Text(LanguageManager.t(if (tickers.isEmpty()) "stock_noStockData" else "stock_noMatchFound"), color = ST_TXT, fontSize = 14.sp)
            if (tickers.isNotEmpty()) Text(LanguageManager.t("stock_tryOtherKeywords"), color = ST_TXT3, fontSize = 12.sp)
        }
        // Keyed by symbol, so duplicate symbols in tickers would break the list.
        LazyColumn { items(list, key = { it.symbol }) { t -> stockRow(t.symbol, t.name, t.price, t.change, t.isUp) { open(t) } } }
    }
}

@Composable
private fun stockDetail(s: StockTickerData, trade: () -> Unit) {
    val scope = rememberCoroutineScope()
    // tk starts as the passed ticker so the header renders at once, then the fresh quote replaces
    // it. All these states are keyed on the symbol, so opening another stock resets them.
    var tk by remember(s.symbol) { mutableStateOf(s) }
    var kl by remember(s.symbol) { mutableStateOf<List<StockKlineData>>(emptyList()) }
    var co by remember(s.symbol) { mutableStateOf<StockCompanyInfo?>(null) }
    var fav by remember(s.symbol) { mutableStateOf(false) }
    var msg by remember(s.symbol) { mutableStateOf<Pair<Boolean, String>?>(null) }
    // The four requests run one after another inside one try, so a failure stops the rest and
    // leaves their defaults. When logged out, the watchlist check is skipped and fav stays false.
    LaunchedEffect(s.symbol) {
        try {
            val r = ApiClient.cexApi.getStockTicker(s.symbol); if (r.code == 0 && r.data != null) tk = r.data
            val k = ApiClient.cexApi.getStockKlines(s.symbol, "1d"); if (k.code == 0 && k.data != null) kl = k.data
            val c = ApiClient.cexApi.getStockCompanyInfo(s.symbol); if (c.code == 0 && c.data != null) co = c.data
            if (TokenManager.isLoggedIn()) { val w = ApiClient.cexApi.checkStockWatchlist(s.symbol); if (w.code == 0 && w.data != null) fav = w.data.isFavorite }
        } catch (e: Exception) { Log.e("CEX", "error in StockTabContainer.kt", e) }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(tk.symbol, color = ST_TXT, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("${tk.name} · ${tk.exchange}", color = ST_TXT3, fontSize = 12.sp)
            }
            // Star: adds to or removes from the watchlist.
            Text(if (fav) "★" else "☆", color = if (fav) C_ORANGE else ST_TXT3, fontSize = 26.sp, modifier = Modifier.clickable {
                // A tap while logged out shows the login prompt and sends nothing.
                if (!TokenManager.isLoggedIn()) { msg = false to LanguageManager.t("common.loginToView"); return@clickable }
                scope.launch {
                    try {
                        // Chooses remove or add from the star's current state; add posts the
                        // symbol in a map body.
                        val r = if (fav) ApiClient.cexApi.removeStockWatchlist(tk.symbol) else ApiClient.cexApi.addStockWatchlist(mapOf("symbol" to tk.symbol))
                        // fav flips only on code 0. A failure keeps the star as it was and shows
                        // the server message, or a generic one when that message is empty.
                        if (r.code == 0) { fav = !fav; msg = null } else msg = false to r.message.ifEmpty { LanguageManager.t("common_operationFailed") }
                    } catch (e: Exception) { msg = false to LanguageManager.t("stock_checkNetwork") }
                }
            })
        }
        stockMsg(msg)
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("$${tk.price}", color = if (tk.isUp) ST_GREEN else ST_RED, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("${tk.changeAmt} (${tk.change})", color = if (tk.isUp) ST_GREEN else ST_RED, fontSize = 13.sp)
            if (tk.inSession) Text(tk.sessionLabel, color = C_TXT2, fontSize = 11.sp)
        }
        Row { FundCol(this, LanguageManager.t("stock_open"), "$${tk.open}"); FundCol(this, LanguageManager.t("stock_volume"), tk.volume) }
        Text(LanguageManager.t("stock_marketData"), color = ST_TXT, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // Closes that do not parse as floats are dropped, and a line needs at least two points.
        val closes = kl.mapNotNull { it.c.toFloatOrNull() }
        if (closes.size < 2) Text(LanguageManager.t("stock_noMarketData"), color = ST_TXT3, fontSize = 12.sp)
        else Canvas(Modifier.fillMaxWidth().height(120.dp)) {
            // span has a floor of 0.01 so a flat series never divides by zero; such a series is
            // drawn along the bottom edge.
            val lo = closes.min(); val span = (closes.max() - lo).coerceAtLeast(0.01f)
            // x spreads the points evenly across the width, and y puts the low at the bottom and
            // the high at the top. Example: closes 10, 12, 11 give lo 10 and span 2, so point 1
            // sits mid-width on the top edge and point 2 at the right edge, half way down.
            fun pt(i: Int) = Offset(size.width * i / (closes.size - 1), size.height * (1 - (closes[i] - lo) / span))
            // The line is green when the last close is not below the first, red otherwise.
            drawPath(Path().apply { moveTo(pt(0).x, pt(0).y); for (i in 1 until closes.size) lineTo(pt(i).x, pt(i).y) }, if (closes.last() >= closes.first()) ST_GREEN else ST_RED, style = Stroke(2.dp.toPx()))
        }
        // The company block appears only after the info call has succeeded.
        co?.let { c ->
            HorizontalDivider(color = ST_DIV)
            Text(LanguageManager.t("stock_companyInfo"), color = ST_TXT, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            listOf("stock_name" to c.name, "stock_code" to "${c.symbol} · ${c.exchange}", "stock_sectors" to c.sector, "stock_industry" to c.industry, "stock_marketValue" to "$${c.getMarketCapDisplay()}").forEach { (k, v) ->
                Row { Text(LanguageManager.t(k), color = ST_TXT3, fontSize = 12.sp, modifier = Modifier.weight(1f)); Text(v, color = ST_TXT, fontSize = 12.sp) }
            }
        }
        Button(onClick = trade, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = ST_GREEN)) { Text(LanguageManager.t("stock_goTradeBuy"), color = Color.White) }
    }
}

@Composable
private fun stockWatchlist(sel: MutableState<StockTickerData>, open: () -> Unit) {
    // Logged-out users get the prompt and no request is made.
    if (!TokenManager.isLoggedIn()) { stockLogin(); return }
    // null means still loading. Any failure becomes an empty list, so the empty-state hint shows
    // instead of a blank page.
    var wl by remember { mutableStateOf<List<StockWatchlistItem>?>(null) }
    LaunchedEffect(Unit) {
        try { val r = ApiClient.cexApi.getStockWatchlist(); wl = if (r.code == 0 && r.data != null) r.data else emptyList() }
        catch (e: Exception) { Log.e("CEX", "error in StockTabContainer.kt", e); wl = emptyList() }
    }
    // Renders nothing until the fetch settles.
    val list = wl ?: return
    if (list.isEmpty()) Column(Modifier.padding(24.dp)) {
        Text(LanguageManager.t("stock_noWatchlist"), color = ST_TXT, fontSize = 14.sp)
        Text(LanguageManager.t("stock_watchlistHint"), color = ST_TXT3, fontSize = 12.sp)
    } else LazyColumn {
        // Uses the index-based items overload, with key and content type from WatchlistKeyAt and
        // WatchlistContentTypeAt over the same list.
        items(list.size, WatchlistKeyAt({ (it as StockWatchlistItem).symbol }, list), WatchlistContentTypeAt(WatchlistNullContentType, list)) { i ->
            val w = list[i]
            // SelectWatchlistStock(w, sel) is built and invoked before open() shows the detail.
            stockRow(w.symbol, w.name, w.price, w.change, w.isUp) { SelectWatchlistStock(w, sel)(); open() }
        }
    }
}

@Composable
private fun stockTrade(tickers: List<StockTickerData>, sel: MutableState<StockTickerData>, showToast: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Kept as a MutableState rather than a delegate, so the same state object can be handed to
    // StockTradeEntryItem.
    val status = remember { mutableStateOf<StockAccountStatus?>(null) }
    var summary by remember { mutableStateOf<StockAccountSummaryData?>(null) }
    // Counter key for the effect below; order and transfer successes bump it to refetch status and
    // summary.
    var reload by remember { mutableStateOf(0) }
    LaunchedEffect(reload) {
        // When logged out, nothing is fetched and status stays null.
        if (!TokenManager.isLoggedIn()) return@LaunchedEffect
        try {
            val r = ApiClient.cexApi.getStockAccountStatus(); if (r.code == 0 && r.data != null) status.value = r.data
            // The summary is requested only once the status is approved.
            if (status.value?.status == "approved") { val s = ApiClient.cexApi.getStockAccountSummary(); if (s.code == 0 && s.data != null) summary = s.data }
        } catch (e: Exception) { Log.e("CEX", "error in StockTabContainer.kt", e) }
    }
    LazyColumn {
        item { StockTradeEntryItem(scope, showToast, status) }
        // Only an approved account gets the summary, order form and transfer card.
        if (status.value?.status == "approved") {
            summary?.let { item { StockAccountCard(it) } }
            item { stockOrderForm(sel.value) { reload++ } }
            item { stockTransferCard { reload++ } }
        } else if (TokenManager.isLoggedIn()) item {
            val k = when (status.value?.status) { "pending" -> "stock_applyPendingDesc"; "rejected" -> "stock_applyRejectedDesc"; else -> "stock_applyNotOpenDesc" }
            Text(LanguageManager.t(k), color = ST_TXT3, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp))
        }
        item { Text(LanguageManager.t("stock_hotStocks"), color = ST_TXT, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(16.dp, 12.dp, 16.dp, 4.dp)) }
        // Index-based items, with key and content type from TradeEntryKeyAt and
        // TradeEntryContentTypeAt over tickers.
        items(tickers.size, TradeEntryKeyAt({ (it as StockTickerData).symbol }, tickers), TradeEntryContentTypeAt(TradeEntryNullContentType, tickers)) { i ->
            val t = tickers[i]
            // Highlights the row whose symbol matches sel and passes SelectTradeStock(t, sel) as
            // its click handler.
            stockRow(t.symbol, t.name, t.price, t.change, t.isUp, t.symbol == sel.value.symbol, SelectTradeStock(t, sel))
        }
    }
}

@Composable
private fun stockCard(content: @Composable () -> Unit) = Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), shape = RoundedCornerShape(12.dp),
    colors = CardDefaults.cardColors(containerColor = ST_CARD), elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
    // Shared frame for the order and transfer forms, laying their content out in a column with 8dp
    // gaps.
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

@Composable
private fun stockOrderForm(s: StockTickerData, done: () -> Unit) = stockCard {
    val scope = rememberCoroutineScope()
    // These states are not keyed by symbol, so side, type, price and quantity stay as they were
    // when sel moves to another stock.
    var buy by remember { mutableStateOf(true) }
    var limit by remember { mutableStateOf(false) }
    var price by remember { mutableStateOf("") }
    var qty by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var msg by remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(s.symbol, color = ST_TXT, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text("${LanguageManager.t("stock_currentPrice")} $${s.price}", color = ST_TXT3, fontSize = 12.sp)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        stockSeg(LanguageManager.t("assetLog_buy"), buy, Modifier.weight(1f)) { buy = true }
        stockSeg(LanguageManager.t("assetLog_sell"), !buy, Modifier.weight(1f)) { buy = false }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        stockSeg(LanguageManager.t("stock_marketOrder"), !limit, Modifier) { limit = false }
        stockSeg(LanguageManager.t("stock_limitOrder"), limit, Modifier) { limit = true }
    }
    // The price field shows only for limit orders, and editing either field clears the last
    // message.
    if (limit) stockField(price, LanguageManager.t("stock_price")) { price = it; msg = null }
    stockField(qty, LanguageManager.t("stock_quantityShares")) { qty = it; msg = null }
    stockMsg(msg)
    Button(onClick = {
        // Whole shares only; a limit order needs its price.
        val q = qty.trim().toIntOrNull()
        msg = when {
            // Example: qty " 10 " trims to 10 and passes, while "1.5", "0" or "" all give the
            // quantity error.
            q == null || q <= 0 -> false to LanguageManager.t("trade_enterValidQty")
            // An unparsable price counts as 0 and is rejected.
            limit && (price.toDoubleOrNull() ?: 0.0) <= 0 -> false to LanguageManager.t("trade_enterPrice")
            else -> null
        }
        if (msg == null && !busy) scope.launch {
            // busy stops a second submit while the request runs. It is cleared after success,
            // server error and exception alike.
            busy = true
            try {
                // msg is null here, so q is a positive Int. The price goes into the body, trimmed,
                // only for limit orders.
                val body = mapOf("symbol" to s.symbol, "side" to if (buy) "buy" else "sell", "type" to if (limit) "limit" else "market", "quantity" to "$q") + (if (limit) mapOf("price" to price.trim()) else emptyMap())
                val r = ApiClient.cexApi.placeStockOrder(body)
                // On success the quantity is cleared and done bumps the trade tab's reload
                // counter.
                if (r.code == 0) { msg = true to LanguageManager.t("trade_orderPlaced"); qty = ""; done() }
                else msg = false to r.message.ifEmpty { LanguageManager.t("common_operationFailed") }
            } catch (e: Exception) { msg = false to LanguageManager.t("stock_checkNetwork") }
            busy = false
        }
    }, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = if (buy) ST_GREEN else ST_RED)) {
        Text(LanguageManager.t(if (buy) "stock_confirmBuy" else "stock_confirmSell"), color = Color.White)
    }
}

@Composable
private fun stockTransferCard(done: () -> Unit) = stockCard {
    val scope = rememberCoroutineScope()
    var amt by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    fun go(into: Boolean) {
        // A missing, unparsable or non-positive amount shows the prompt and sends nothing.
        if ((amt.toDoubleOrNull() ?: 0.0) <= 0) { msg = false to LanguageManager.t("transfer_inputAmount"); return }
        scope.launch {
            try {
                val r = if (into) ApiClient.cexApi.stockTransferIn(StockTransferRequest(amt.trim())) else ApiClient.cexApi.stockTransferOut(StockTransferRequest(amt.trim()))
                // Success clears the amount and calls done so the summary reloads; the two
                // directions show different success keys.
                if (r.code == 0) { msg = true to LanguageManager.t(if (into) "stock_transferInSuccess" else "transfer_success"); amt = ""; done() }
                else msg = false to r.message.ifEmpty { LanguageManager.t("trade_transferFailed") }
            } catch (e: Exception) { msg = false to LanguageManager.t("stock_checkNetwork") }
        }
    }
    Text(LanguageManager.t("stock_fundTransfer"), color = ST_TXT, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    Text(LanguageManager.t("stock_transferDesc"), color = ST_TXT3, fontSize = 11.sp)
    stockField(amt, LanguageManager.t("stock_transferAmount")) { amt = it; msg = null }
    stockMsg(msg)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { go(true) }, Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = ST_TXT)) { Text(LanguageManager.t("stock_transferIn"), color = Color.White) }
        OutlinedButton(onClick = { go(false) }, Modifier.weight(1f)) { Text(LanguageManager.t("stock_transferOut"), color = ST_TXT) }
    }
}

@Composable
private fun stockPortfolio(showToast: (String) -> Unit) {
    // When logged out, only the prompt is shown and no request is made.
    if (!TokenManager.isLoggedIn()) { stockLogin(); return }
    val scope = rememberCoroutineScope()
    var pos by remember { mutableStateOf(StockPositionsData()) }
    // Kept as a MutableState so cancelOrderAndRefresh can receive the same list state.
    val orders = remember { mutableStateOf<List<StockOrderData>>(emptyList()) }
    var msg by remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    // Positions and then orders are fetched in one try, so a failure on positions leaves the
    // orders empty too.
    LaunchedEffect(Unit) {
        try {
            val p = ApiClient.cexApi.getStockPositions(); if (p.code == 0 && p.data != null) pos = p.data
            val o = ApiClient.cexApi.getStockOrders(); if (o.code == 0 && o.data != null) orders.value = o.data
        } catch (e: Exception) { Log.e("CEX", "error in StockTabContainer.kt", e) }
    }
    LazyColumn(Modifier.padding(horizontal = 16.dp)) {
        item {
            Row(Modifier.padding(vertical = 8.dp)) {
                FundCol(this, LanguageManager.t("stock_marketValue"), "$${pos.totalMarketValue}")
                FundCol(this, LanguageManager.t("stock_totalPnl"), "$${pos.totalUnrealizedPnL} (${pos.totalUnrealizedPct}%)")
            }
        }
        if (pos.positions.isEmpty()) item { Text(LanguageManager.t("stock_noPositions"), color = ST_TXT3, fontSize = 12.sp) }
        // Keys carry a "p" or "o" prefix so a position and an order cannot collide in this shared
        // LazyColumn.
        items(pos.positions, key = { "p" + it.symbol }) { p ->
            val up = (p.unrealizedPnL.toDoubleOrNull() ?: 0.0) >= 0
            // The percentage colour follows the sign of unrealizedPnL; an unparsable value counts
            // as 0 and shows green.
            Column(Modifier.padding(vertical = 8.dp)) {
                Row { Text(p.symbol, color = ST_TXT, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)); Text("${p.quantity} ${LanguageManager.t("stock_sharesUnit")}", color = ST_TXT, fontSize = 13.sp) }
                Row {
                    FundCol(this, LanguageManager.t("stock_avgCost"), "$${p.avgCost}"); FundCol(this, LanguageManager.t("stock_currentPrice"), "$${p.currentPrice}")
                    FundCol(this, LanguageManager.t("stock_floatingPnl"), "$${p.unrealizedPnL}")
                }
                Text("${p.unrealizedPct}%", color = if (up) ST_GREEN else ST_RED, fontSize = 12.sp)
            }
            HorizontalDivider(color = ST_DIV)
        }
        // The cancel result message sits under the orders heading.
        item { Text(LanguageManager.t("stock_orders"), color = ST_TXT, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 16.dp)); stockMsg(msg) }
        if (orders.value.isEmpty()) item { Text(LanguageManager.t("stock_noOrders"), color = ST_TXT3, fontSize = 12.sp) }
        items(orders.value, key = { "o" + it.orderId }) { o ->
            Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("${o.symbol} ${LanguageManager.t(if (o.side == "buy") "assetLog_buy" else "assetLog_sell")} · ${LanguageManager.t(if (o.type == "limit") "stock_limitOrder" else "stock_marketOrder")}",
                        color = if (o.side == "buy") ST_GREEN else ST_RED, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    // Shows the average fill price, or the order price while the fill price is
                    // empty.
                    Text("${o.quantity} ${LanguageManager.t("stock_sharesUnit")} @ $${o.avgFillPrice.ifEmpty { o.price }}", color = ST_TXT, fontSize = 12.sp)
                    Text(o.createdAt, color = ST_TXT3, fontSize = 11.sp)
                }
                // Any status other than pending, filled or cancelled is labelled as rejected.
                Text(LanguageManager.t(when (o.status) { "pending" -> "trade_pending"; "filled" -> "stock_statusFilled"; "cancelled" -> "stock_revoked"; else -> "stock_rejected" }), color = ST_TXT3, fontSize = 12.sp)
                // Only pending orders offer cancel. The message is green when the returned text
                // equals the cancel-success string, and the same text is also shown as a toast.
                if (o.status == "pending") TextButton(onClick = CancelOrderAction({ id -> scope.launch { cancelOrderAndRefresh(id, { m -> msg = (m == LanguageManager.t("stock_cancelSuccess")) to m; showToast(m) }, orders) } }, o)) {
                    Text(LanguageManager.t("stock_cancelOrder"), color = ST_RED, fontSize = 12.sp)
                }
            }
            HorizontalDivider(color = ST_DIV)
        }
    }
}

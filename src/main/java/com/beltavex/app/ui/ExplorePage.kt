/*
 * Builds the explore tab as one lazy list: a search row, a grid of shortcut entries, category tabs
 * with a market list, and a structured-products card. ExplorePage keeps the tickers, loading,
 * error and favorites in remembered states. A one-time effect fills them through loadTickers and,
 * for a logged-in user, the favorites call. ExploreErrorRetry receives the same state objects, so
 * a retry updates this page directly. The selected tab decides whether the list is filtered or
 * sorted, and exploreChg turns each ticker's change text into the number used for sorting and
 * colouring.
 */
package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.R
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.TickerItem
import com.beltavex.app.data.repository.MarketRepository

@Composable
fun ExplorePage(onNavigate: (String) -> Unit) {
    // The four tabs are identified by their translated text. catTab stores the label itself, and
    // the list below is chosen by comparing it with cats[0], cats[2] and cats[3]. Any other label,
    // including the default cats[1], shows tickers in their loaded order.
    val cats = listOf(LanguageManager.t("home_favorites"), LanguageManager.t("home_hotRank"), LanguageManager.t("home_gainers"), LanguageManager.t("home_losers"))
    val catTab = remember { mutableStateOf(cats[1]) }
    // Shared with ExploreErrorRetry together with loading and error, so a retry writes into these
    // same objects and this page recomposes with the result.
    val tickers = remember { mutableStateOf<List<TickerItem>>(emptyList()) }
    // Starts true so the first frame shows the loading note. Otherwise an empty list with no error
    // would match the retry branch at once.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Symbols of the user's favorites. It stays empty when logged out or when the favorites call
    // fails, and the favorites tab then filters every ticker out.
    val favSet = remember { mutableStateOf(setOf<String>()) }
    // Remembered so the first load and every retry use the same repository instance while the page
    // stays composed.
    val repository = remember { MarketRepository() }
    val scope = rememberCoroutineScope()
    // Read on each recomposition. It decides whether favorites are requested and which note the
    // favorites tab shows.
    val loggedIn = TokenManager.isLoggedIn()
    // Keyed on Unit, so it runs once while the page stays composed. The ticker load is started
    // first, then favorites are fetched only for a logged-in user.
    LaunchedEffect(Unit) {
        loadTickers(scope, repository, loading, error, tickers)
        if (loggedIn) try {
            val resp = ApiClient.cexApi.getFavorites()
            // favSet is replaced only when the code is 0 and data is present; any other answer
            // keeps the previous set.
            if (resp.code == 0 && resp.data != null) favSet.value = resp.data.symbols.toSet()
        } catch (e: Exception) {
            // A failed favorites request is only logged; the market list still shows.
            Log.e("CEX", "error in ExplorePage.kt", e)
        }
    }
    // Gainers sort by exploreChg from high to low, losers from low to high. Changes "+3.5%", "abc"
    // and "-1.2%" order as 3.5, 0.0, -1.2 for gainers and the reverse for losers, since unreadable
    // text counts as 0.0.
    val shown = when (catTab.value) {
        // Favorites keep only tickers whose symbol is in favSet, in loaded order.
        cats[0] -> tickers.value.filter { it.symbol in favSet.value }
        cats[2] -> tickers.value.sortedByDescending { exploreChg(it) }
        cats[3] -> tickers.value.sortedBy { exploreChg(it) }
        else -> tickers.value
    }
    // Earn products share the earn page; the others open their own pages.
    val entries = listOf<Triple<String, String, Any>>(
        Triple("explore_simpleEarn", "earn", R.drawable.ic_explore_simple_earn), Triple("explore_stableInterest", "earn", R.drawable.ic_explore_stable_earn),
        Triple("explore_quickEarn", "earn", R.drawable.ic_explore_flash_earn), Triple("explore_wealthFlywheel", "earn", R.drawable.ic_explore_chain_earn),
        Triple("explore_copyTrade", "copytrade", Icons.Filled.Groups), Triple("explore_gridStrategy", "strategy", Icons.Filled.SmartToy),
        Triple("explore_options", "option", Icons.Filled.ShowChart), Triple("explore_usStockTrading", "stocks", R.drawable.ic_explore_stocks),
    )
    // Sections are separate lazy items in a fixed order: search row, entry grid, tabs, exactly one
    // market branch, then the structured card.
    LazyColumn(Modifier.fillMaxSize().background(C_BG)) {
        // Search bar: opens the search overlay
        item {
            // The whole padded row is the tap target for the search route. The second padding sits
            // inside the background, so the text keeps its inset.
            Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp).background(C_CARD, RoundedCornerShape(20.dp)).clickable { onNavigate("search") }
                .padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                IcoSearch(Modifier.size(16.dp))
                Text(LanguageManager.t("home_searchPlaceholder"), fontSize = 14.sp, color = C_TXT3, modifier = Modifier.padding(start = 8.dp))
            }
        }
        // Entries
        item {
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                // chunked(4) turns the eight entries into two rows of four. Each cell takes weight
                // 1f, so a shorter last row would stretch its cells across the full width.
                entries.chunked(4).forEach { row ->
                    Row(Modifier.fillMaxWidth()) {
                        row.forEach { (key, route, ic) ->
                            Column(Modifier.weight(1f).clickable { onNavigate(route) }.padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                Box(Modifier.size(40.dp).background(C_CARD, RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
                                    // The third Triple value is typed Any. A vector icon is
                                    // tinted; anything else is cast to Int and loaded as a
                                    // drawable resource.
                                    if (ic is ImageVector) Icon(ic, null, tint = C_TXT, modifier = Modifier.size(22.dp))
                                    else Image(painterResource(ic as Int), null, Modifier.size(24.dp))
                                }
                                // maxLines = 1 keeps every label to one line, so cells in a row
                                // stay the same height.
                                Text(LanguageManager.t(key), color = C_TXT2, fontSize = 11.sp, textAlign = TextAlign.Center, maxLines = 1, modifier = Modifier.padding(top = 4.dp))
                            }
                        }
                    }
                }
            }
        }
        // Market: category tabs, then the list
        item { with(ExploreTabsItem(cats, onNavigate, catTab)) { Content() } }
        when {
            // Branch order matters here. Loading with no tickers yet shows the loading note, while
            // a reload with tickers already present keeps showing the list.
            loading.value && tickers.value.isEmpty() -> item { exploreNote(LanguageManager.t("common_loading")) {} }
            // The repository answers a failure with an empty list: offer the retry row
            error.value != null || tickers.value.isEmpty() -> item { ExploreErrorRetry(scope, repository, loading, error, tickers)(this) }
            // Checked before the empty case, so a logged-out user on the favorites tab sees a
            // prompt leading to the login route rather than the empty note.
            catTab.value == cats[0] && !loggedIn -> item { exploreNote(LanguageManager.t("explore_loginAddFavorites"), C_BLUE) { onNavigate("login") } }
            // Reached only on the favorites tab. The other tabs show every ticker, and an empty
            // ticker list was already taken by the retry branch.
            shown.isEmpty() -> item { exploreNote(LanguageManager.t("explore_noFavorites")) {} }
            else -> items(shown, key = { it.symbol }) { t -> ExploreTickerRow(t) { onNavigate("trade:${t.symbol}") } }
        }
        // Structured products
        item {
            // Tapping the card opens the structured route. The bottom padding is inside the
            // background, below the card's content.
            Column(Modifier.fillMaxWidth().padding(16.dp, 8.dp).background(C_CARD, RoundedCornerShape(12.dp)).clickable { onNavigate("structured") }.padding(bottom = 8.dp)) {
                ExplorePageCardContent()
            }
        }
    }
}

/**
 * A full-width centred note whose tap runs onClick. Callers with nothing to do pass an empty
 * lambda, which still leaves the note clickable.
 */
@Composable
private fun exploreNote(text: String, c: Color = C_TXT3, onClick: () -> Unit) =
    Text(text, fontSize = 14.sp, color = c, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(32.dp))

/**
 * Strips every percent sign and parses the rest: "-2.35%" gives -2.35, while empty or unreadable
 * text gives 0.0.
 */
internal fun exploreChg(t: TickerItem) = t.change.replace("%", "").toDoubleOrNull() ?: 0.0

// One market row (explore list and search overlay): pair, name, price and the change chip.
@Composable
internal fun ExploreTickerRow(t: TickerItem, onClick: () -> Unit) {
    val c = exploreChg(t)
    // An empty base falls back to the symbol without a trailing USDT, so "ETHUSDT" gives "ETH"; a
    // symbol without that suffix is used whole.
    val base = t.base.ifEmpty { t.symbol.removeSuffix("USDT") }
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        CoinImage(base, 28.dp)
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            // An empty quote is shown as USDT, so the pair reads like "ETH/USDT".
            Text("$base/${t.quote.ifEmpty { "USDT" }}", fontSize = 15.sp, color = C_TXT, fontWeight = FontWeight.SemiBold)
            Text(t.name.ifEmpty { base }, fontSize = 11.sp, color = C_TXT3)
        }
        Text(t.currentPrice, fontSize = 14.sp, color = C_TXT, modifier = Modifier.padding(end = 12.dp))
        // A change of exactly zero counts as a gain, with a green chip and a plus sign.
        Box(Modifier.width(72.dp).background(if (c >= 0) C_GREEN else C_RED, RoundedCornerShape(4.dp)).padding(vertical = 6.dp), contentAlignment = Alignment.Center) {
            // Two decimals after the sign: 1.5 gives "+1.50%" and -0.456 gives "-0.46%". Negative
            // values carry their own minus.
            Text("${if (c >= 0) "+" else ""}${"%.2f".format(c)}%", fontSize = 13.sp, color = Color.White, fontWeight = FontWeight.Medium)
        }
    }
}

// A category tab of the explore market list; the caller's catTab holds the selection.
@Composable
fun ExploreTabsItemContent(tab: String, catTab: MutableState<String>) {
    // A tab is selected when its text equals the shared catTab value.
    val s = catTab.value == tab
    // Tapping writes this tab's text into catTab, which recomposes the caller's list with the new
    // filter or sort.
    Text(tab, fontSize = 14.sp, color = if (s) C_TXT else C_TXT3, fontWeight = if (s) FontWeight.SemiBold else FontWeight.Normal,
        modifier = Modifier.background(if (s) C_CARD else Color.Transparent, RoundedCornerShape(6.dp)).clickable { catTab.value = tab }.padding(horizontal = 10.dp, vertical = 6.dp))
}

// One product of the structured card: coin and its reference APR range.
@Composable
fun StructuredRow(coin: String, apy: String, color: Color) {
    // The coin name takes the remaining width through weight, pushing the APR column to the end.
    // The APR colour comes from the caller.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        CoinImage(coin, 22.dp)
        Text(coin, fontSize = 14.sp, color = C_TXT, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
        Column(horizontalAlignment = Alignment.End) {
            Text(apy, fontSize = 14.sp, color = color, fontWeight = FontWeight.SemiBold)
            Text(LanguageManager.t("explore_annualizedRef"), fontSize = 11.sp, color = C_TXT3)
        }
    }
}

/*
 * Renders the home market screen as one scrolling list: banner, shortcut, asset, feature,
 * announcement and tab sections, followed by coin rows. All screen state lives in remembered
 * holders. Startup effects load favorites, feature flags, tickers, announcements and asset totals,
 * then poll tickers every five seconds. Raw tickers become display rows, which are filtered or
 * sorted by the selected category tab and passed to the section and row composables together with
 * the state they change. loadTickers and toggleFavorite launch in the composition's scope, so
 * their work is cancelled when the screen leaves composition.
 */
package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.FeaturesManager
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.Announcement
import com.beltavex.app.data.model.TickerItem
import com.beltavex.app.data.repository.MarketRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun HomePage(onNavigate: (String) -> Unit = {}) {
    // State
    val topTab = remember { mutableStateOf(true) }
    // The tab state holds the translated label itself, so the filter below compares it against
    // LanguageManager.t results. The screen starts on the hot-rank label.
    val catTab = remember { mutableStateOf(LanguageManager.t("home_hotRank")) }
    val subTab = remember { mutableStateOf(LanguageManager.t("home_spot")) }
    // The list is rebuilt on every recomposition. The last two labels are plain literals and are
    // matched as literals in the filter.
    val cats = listOf(
        LanguageManager.t("home_favorites"), LanguageManager.t("home_hotRank"), LanguageManager.t("home_newListingRank"),
        LanguageManager.t("home_gainers"), LanguageManager.t("home_losers"), "TradFi", "DEX"
    )
    // tickers, loading and error are the three holders that loadTickers and the retry row write.
    // The coin list below is derived from tickers alone.
    val tickers = remember { mutableStateOf<List<TickerItem>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val repository = remember { MarketRepository() }
    val scope = rememberCoroutineScope()
    // Asset figures keep the strings supplied by the server or by the fallback sum. They start at
    // "0.00" and stay there for logged-out users.
    val totalAssets = remember { mutableStateOf("0.00") }
    val monthPnl = remember { mutableStateOf("0.00") }
    val monthPct = remember { mutableStateOf("0.00") }
    // Announcements
    val announcements = remember { mutableStateOf<List<Announcement>>(emptyList()) }
    // A non-null value shows the detail dialog at the end of this function, and setting it back to
    // null closes it.
    val selectedAnnouncement = remember { mutableStateOf<Announcement?>(null) }

    val adIndex = remember { mutableIntStateOf(0) }
    // 收藏
    val favSet = remember { mutableStateOf(setOf<String>()) }
    // This runs once when the screen enters composition, so a login that happens later does not
    // refill favorites here. Any reply other than code 0 with data leaves the set empty.
    LaunchedEffect(Unit) {
        if (TokenManager.isLoggedIn()) {
            try {
                val resp = ApiClient.cexApi.getFavorites()
                if (resp.code == 0 && resp.data != null) favSet.value = resp.data.symbols.toSet()
            } catch (e: Exception) {
                Log.e("CEX", "error in HomePage.kt", e)
            }
        }
    }
    LaunchedEffect(Unit) {
        FeaturesManager.load()
    }
    val features = FeaturesManager.flags
    val newCoins: Set<String> = remember { setOf("PEPE","WLD","SEI","TIA","SUI","APT") }

    // Data fetch
    LaunchedEffect(Unit) {
        // loadTickers launches its own coroutine and returns at once, so announcements and assets
        // are fetched while the first ticker request is still running.
        loadTickers(scope, repository, loading, error, tickers)
        // Fetch announcements
        try {
            val resp = ApiClient.cexApi.getAnnouncements()
            if (resp.code == 0 && resp.data != null) {
                announcements.value = resp.data
            }
        } catch (e: Exception) {
            Log.e("CEX", "error in HomePage.kt", e)
        }
        // Fetch assets
        if (TokenManager.isLoggedIn()) {
            try {
                val ovResp = ApiClient.cexApi.getAssetsOverview()
                if (ovResp.code == 0 && ovResp.data != null) {
                    val ov = ovResp.data
                    totalAssets.value = ov.totalValue
                    monthPnl.value = ov.monthPnl
                    monthPct.value = ov.monthPnlPct
                }
            } catch (_: Exception) {
                // Fall back to summing the account balances
                try {
                    // Any exception from the overview call, including a parse failure, leads to
                    // this sum. The month PnL fields keep their previous values.
                    val resp = ApiClient.cexApi.getAssets()
                    if (resp.code == 0 && resp.data != null) {
                        // Unparsable strings count as 0.0, and only the frozen part is clamped at
                        // zero. For example, available "1.5" plus frozen "0.5" gives 2.0, shown as
                        // "2.00".
                        val total = resp.data.sumOf { (it.available.toDoubleOrNull()?:0.0) + (it.frozen.toDoubleOrNull()?:0.0).coerceAtLeast(0.0) }
                        totalAssets.value = "%.2f".format(total)
                    }
                } catch (e: Exception) {
                    Log.e("CEX", "error in HomePage.kt", e)
                }
            }
        }
        // Refresh tickers every 5s
        while (true) {
            // The delay comes first, so the first refresh happens five seconds after the asset
            // step finishes. The loop ends only when the effect is cancelled, which is raised from
            // delay because delay sits outside the try.
            delay(5000)
            try {
                val data = repository.getTickers()
                // Empty replies are skipped so the current rows stay visible. loadTickers, by
                // contrast, stores whatever it receives.
                if (data.isNotEmpty()) tickers.value = data
            } catch (e: Exception) {
                Log.e("CEX", "error in HomePage.kt", e)
            }
        }
    }

    // Transform tickers to CoinData
    val coins = remember(tickers.value) {
        // The mapping is recomputed only when a new list instance is assigned to tickers.
        tickers.value.map { ticker ->
            val change = ticker.change.let { if (!it.startsWith("+") && !it.startsWith("-")) "+$it" else it }
            val numeric = change.replace("%", "").replace("+", "").toDoubleOrNull() ?: 0.0
            val up = numeric >= 0
            val price = try {
                val p = ticker.currentPrice.toDouble()
                // 65000.5 shows as "65,000.50", 2.5 as "2.5000" and 0.05 as "0.050000". Prices
                // below 0.01, or prices that fail to parse, keep the raw string.
                when {
                    p >= 1000 -> "%,.2f".format(p)
                    p >= 1.0 -> "%,.4f".format(p)
                    p >= 0.01 -> "%,.6f".format(p)
                    else -> ticker.currentPrice
                }
            } catch (_: Exception) { ticker.currentPrice }
            val volume = try {
                val v = ticker.volume.toDouble()
                when {
                    // The quotient is passed to a translated format string. Values below 1e4 get
                    // two decimals, and an unparsable volume keeps its raw text.
                    v >= 1e8 -> String.format(LanguageManager.t("common.formatBillion"), v / 1e8)
                    v >= 1e4 -> String.format(LanguageManager.t("common.formatMillion"), v / 1e4)
                    else -> "%.2f".format(v)
                }
            } catch (_: Exception) { ticker.volume }
            // With an empty base and symbol "BTCUSDT", the name becomes "BTC".
            val base = ticker.base.ifEmpty { ticker.symbol.replace("USDT", "") }
            val colors = listOf(C_ORANGE, C_BLUE, Color(0xFF121212), C_YELLOW, C_GREEN,
                Color(0xFFE84142), Color(0xFF8B5CF6), Color(0xFF06B6D4))
            // Colours cycle through the eight entries by list position. indexOf returns the first
            // equal item, so identical tickers share a colour, and scanning for each row makes
            // this quadratic in list size.
            val colorIdx = tickers.value.indexOf(ticker) % colors.size
            CoinData(
                symbol = ticker.symbol, name = base, pair = ticker.quote.ifEmpty { "USDT" },
                volume = volume, price = price, change = change, up = up,
                iconColor = colors[colorIdx]
            )
        }
    }

    // Filter coins based on category
    val filteredCoins =
        when {
            // Only symbols in favSet pass, so this tab is empty until favorites load or for
            // logged-out users.
            catTab.value == LanguageManager.t("home_favorites") -> coins.filter { it.symbol in favSet.value }
            catTab.value == LanguageManager.t("home.newListingRank") -> {
                val new = coins.filter { it.symbol in newCoins }
                // Fallback: if none of the new coins are listed, show the five with the longest symbols
                if (new.isEmpty()) coins.sortedByDescending { it.symbol.length }.take(5) else new
            }
            // The sort key is the signed change with "%" and "+" removed. Unparsable changes sort
            // as 0.0.
            catTab.value == LanguageManager.t("home_gainers") -> coins.sortedByDescending { it.change.replace("%","").replace("+","").toDoubleOrNull() ?: 0.0 }
            catTab.value == LanguageManager.t("home_losers") -> coins.sortedBy { it.change.replace("%","").replace("+","").toDoubleOrNull() ?: 0.0 }
            // This is a substring match, so any symbol containing BTC or ETH qualifies.
            catTab.value == "TradFi" -> coins.filter { it.symbol.contains("BTC") || it.symbol.contains("ETH") }
            // Shows the first eight rows in server order.
            catTab.value == "DEX" -> coins.take(8)
            else -> coins
        }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(C_BG),
    ) {
        // Banner
        item { HomePageBanner(onNavigate, features, topTab) }
        // Quick Links
        item { HomePageQuickLinks(onNavigate) }
        // 总资产卡片
        item { HomePageAssets(onNavigate, totalAssets, monthPnl, monthPct) }
        // Feature Cards
        item { HomePageFeatures(onNavigate, features) }
        // Announcements
        item { HomePageAnnouncements(announcements, selectedAnnouncement) }
        // Category Tabs
        item { HomePageCategories(cats, catTab) }
        // Sub-tabs
        item { HomePageSubTabs(subTab) }

        // Loading / Error states
        if (loading.value && coins.isEmpty()) {
            // The loading row appears only while no rows exist. Later refreshes never show it
            // because the list stays filled.
            item {
                Box(modifier = Modifier.fillMaxWidth()) {
                    HomePageLoading()
                }
            }
        }
        // A null exception message leaves error null, so that failure shows no retry row.
        if (error.value != null && coins.isEmpty()) {
            item {
                HomePageErrorRetry(scope, repository, loading, error, tickers)
            }
        }

        // Coin rows
        items(filteredCoins.size, key = { filteredCoins[it].symbol }) { idx ->
            CoinRow(filteredCoins[idx], onNavigate, scope, favSet)
        }

        // The footer is always the last list item, after any coin rows.
        item { HomePageTableFooter() }
    }

    // Announcement Detail Dialog
    selectedAnnouncement.value?.let { ann ->
        AlertDialog(
            onDismissRequest = { selectedAnnouncement.value = null },
            confirmButton = {
                TextButton(onClick = { selectedAnnouncement.value = null }) {
                    Text("知道了", color = C_BLUE)
                }
            },
            title = { Text(ann.title, color = C_TXT, fontWeight = FontWeight.Bold) },
            text = {
                val cleanContent = ann.content.replace(Regex("<[^>]*>"), "\n").trim()
                Text(cleanContent, color = C_TXT2, fontSize = 14.sp)
            },
            containerColor = C_BG,
        )
    }
}
/**
 * Resets loading and error, then fetches once. On success it stores the result even if empty and
 * clears loading. On failure it records the exception message and clears loading, so the spinner
 * and the retry row do not both stay up.
 */
internal fun loadTickers(
    scope: CoroutineScope,
    repository: MarketRepository,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    tickers: MutableState<List<TickerItem>>,
) {
    scope.launch {
        loading.value = true
        error.value = null
        try {
            val data = repository.getTickers()
            tickers.value = data
            loading.value = false
        } catch (e: Exception) {
            error.value = e.message
            loading.value = false
        }
    }
}
/**
 * Does nothing for logged-out users. The local set flips only after the add or remove call returns
 * without throwing, and the call's return value is not read. Failures are logged and leave the set
 * unchanged.
 */
internal fun toggleFavorite(scope: CoroutineScope, favSet: MutableState<Set<String>>, symbol: String) {
    if (!TokenManager.isLoggedIn()) return
    scope.launch {
        try {
            if (symbol in favSet.value) {
                ApiClient.cexApi.removeFavorite(symbol)
                favSet.value = favSet.value - symbol
            } else {
                ApiClient.cexApi.addFavorite(mapOf("symbol" to symbol))
                favSet.value = favSet.value + symbol
            }
        } catch (e: Exception) {
            Log.e("CEX", "error in HomePage.kt", e)
        }
    }
}

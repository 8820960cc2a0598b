/*
 * Shows a full-screen ticker search. The ticker list is fetched once when the overlay enters
 * composition. On every recomposition it is filtered by the typed query and drawn as tappable
 * rows. A loading flag covers the time before the fetch settles. Each row's tap goes through
 * TradeSelectAction, built with onNavigate, the ticker and onDismiss.
 */
package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.model.TickerItem
import com.beltavex.app.data.repository.MarketRepository

// Full-screen search over the market tickers; picking one opens its trade page and closes the overlay.
@Composable
fun SearchOverlay(onDismiss: () -> Unit, onNavigate: (String) -> Unit) {
    val query = remember { mutableStateOf("") }
    val tickers = remember { mutableStateOf<List<TickerItem>>(emptyList()) }
    // Starts true so the empty-state line reads "loading" rather than "no data" until the fetch
    // has settled.
    val loading = remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        try {
            tickers.value = MarketRepository().getTickers()
        } catch (e: Exception) {
            Log.e("CEX", "error in SearchOverlay.kt", e)
        }
        // Cleared after success and failure alike, so a failed fetch ends on the no-data text with
        // an empty list.
        loading.value = false
    }
    val q = query.value.trim()
    // Matches the trimmed query case-insensitively against symbol, base or name, and a blank query
    // keeps every ticker. Example: "eth" keeps a ticker whose base is ETH.
    val shown = tickers.value.filter { q.isEmpty() || it.symbol.contains(q, true) || it.base.contains(q, true) || it.name.contains(q, true) }
    Column(Modifier.fillMaxSize().background(C_BG)) {
        Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f).background(C_CARD, RoundedCornerShape(20.dp)).padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                IcoSearch(Modifier.size(16.dp))
                Box(Modifier.weight(1f).padding(start = 8.dp)) {
                    // Tests the untrimmed text, so typing only spaces hides the placeholder while
                    // the list stays unfiltered.
                    if (query.value.isEmpty()) Text(LanguageManager.t("home_searchPlaceholder"), fontSize = 14.sp, color = C_TXT3)
                    BasicTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), singleLine = true, textStyle = TextStyle(fontSize = 14.sp, color = C_TXT))
                }
            }
            // Back calls onDismiss directly and leaves the query as it is.
            Text(LanguageManager.t("common_back"), fontSize = 14.sp, color = C_TXT, modifier = Modifier.clickable(onClick = onDismiss).padding(start = 12.dp, top = 8.dp, bottom = 8.dp))
        }
        Text(LanguageManager.t("home_searchHintData"), fontSize = 13.sp, color = C_TXT2, modifier = Modifier.padding(16.dp, 8.dp))
        if (shown.isEmpty()) Text(LanguageManager.t(if (loading.value) "common_loading" else "common_noData"), fontSize = 14.sp, color = C_TXT3, modifier = Modifier.fillMaxWidth().padding(32.dp))
        LazyColumn(Modifier.fillMaxSize()) {
            // Symbols are the lazy keys, and lazy keys must be unique, so two tickers with the
            // same symbol would break the column.
            items(shown, key = { it.symbol }) { t -> ExploreTickerRow(t, TradeSelectAction(onNavigate, t, onDismiss)) }
        }
    }
}

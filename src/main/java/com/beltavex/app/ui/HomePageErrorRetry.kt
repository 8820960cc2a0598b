/*
 * Renders a full-width, tappable error row for a lazy list, showing a translated retry prompt and,
 * when one is set, the error text below it. The caller's scope, repository and three shared states
 * go straight to loadTickers on tap, so a retry works on the same state the list observes.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.model.TickerItem
import com.beltavex.app.data.repository.MarketRepository
import kotlinx.coroutines.CoroutineScope

// ── Error retry item ──────────────────────────────────────────────────────────
@Composable
fun LazyItemScope.HomePageErrorRetry(
    scope: CoroutineScope,
    repository: MarketRepository,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    tickers: MutableState<List<TickerItem>>
) {
        Box(modifier = Modifier.fillMaxWidth().padding(32.dp).clickable {
                        // Passes the same MutableState objects the list reads, so whatever
                        // loadTickers writes to loading, error or tickers is seen by every
                        // composable reading them.
                        loadTickers(scope, repository, loading, error, tickers)
                    }, contentAlignment = Alignment.Center) { Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(LanguageManager.t("common_loadFailedTapRetry"), color = C_TXT3, fontSize = 14.sp)
                                if (error.value != null) {
                        // Kotlin cannot smart-cast error.value after the null check because value
                        // is an interface property, so the elvis fallback supplies a non-null
                        // String.
                        Text(error.value ?: "", color = C_RED, fontSize = 11.sp)
                    }
                } }
}

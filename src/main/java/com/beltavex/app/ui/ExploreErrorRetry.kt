/*
 * Renders a failed-load row inside a lazy list and lets the user retry. ExploreErrorRetry is built
 * with a scope, a repository and three states it shares with the screen. invoke draws a centered,
 * tappable box. A tap passes all five to loadTickers, which may then update the loading, error and
 * tickers states.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.clickable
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

/**
 * Holds the caller's MutableState objects, so each read here shows whatever loadTickers or the
 * screen last wrote.
 */
internal class ExploreErrorRetry(
    private val coroutineScope: CoroutineScope,
    private val repository: MarketRepository,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val tickers: MutableState<List<TickerItem>>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
                // Error / retry
                    Box(Modifier.fillMaxWidth().padding(32.dp).clickable {
                        // The whole padded, full-width box is the tap target. Every tap calls
                        // loadTickers again with the same shared states.
                        loadTickers(coroutineScope, repository, loading, error, tickers)
                    }, contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(LanguageManager.t("common_loadFailedTapRetry"), fontSize = 14.sp, color = C_TXT3)
                            // A null error leaves this second line blank while the retry hint
                            // above it still shows.
                            Text(error.value ?: "", fontSize = 11.sp, color = C_RED)
                        }
    }
}
}

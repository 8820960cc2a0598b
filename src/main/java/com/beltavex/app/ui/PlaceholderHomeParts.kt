package com.beltavex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.beltavex.app.data.model.Announcement
import com.beltavex.app.data.model.FeatureFlags
import kotlinx.coroutines.CoroutineScope

// Interim placeholders (build issue) for HomePage's missing parts; the home issue replaces this file.
@Composable fun HomePageAssets(onNavigate: (String) -> Unit, totalAssets: MutableState<String>, monthPnl: MutableState<String>, monthPct: MutableState<String>) {}
@Composable fun HomePageFeatures(onNavigate: (String) -> Unit, features: MutableState<FeatureFlags>) {}
@Composable fun HomePageAnnouncements(announcements: MutableState<List<Announcement>>, selectedAnnouncement: MutableState<Announcement?>) {}
@Composable fun HomePageCategories(cats: List<String>, catTab: MutableState<String>) {}
@Composable fun HomePageSubTabs(subTab: MutableState<String>) {}
@Composable fun HomePageLoading() {}
@Composable fun CoinRow(coin: CoinData, onNavigate: (String) -> Unit, scope: CoroutineScope, favSet: MutableState<Set<String>>) { Text("${coin.symbol} ${coin.price} ${coin.change}") }
@Composable fun HomePageTableFooter() {}

/*
 * Composable pieces of the home page, each reading the MutableState holders its caller passes and
 * acting only by writing those holders or by sending a route string to onNavigate. Login state
 * comes from TokenManager at composition, so the assets card, the service card and the favourite
 * star send the login route when logged out. Category and sub-tab selection is stored as the shown
 * label itself and matched by string equality. The caller decides the order in which these pieces
 * appear.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.Announcement
import com.beltavex.app.data.model.FeatureFlags
import kotlinx.coroutines.CoroutineScope

/** Total assets card: the overview's total and this month's PnL, or a login prompt when logged out. */
@Composable
fun HomePageAssets(onNavigate: (String) -> Unit, totalAssets: MutableState<String>, monthPnl: MutableState<String>, monthPct: MutableState<String>) {
    // Read once per composition and captured by the click lambda below, so the route follows the
    // value seen when the card last composed.
    val loggedIn = TokenManager.isLoggedIn()
    // Clip and background come before clickable, so the ripple stays inside the rounded corners;
    // the outer padding is outside the tap area, and the inner 16dp padding is inside it.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).clip(RoundedCornerShape(12.dp)).background(C_CARD)
        .clickable { onNavigate(if (loggedIn) "assets" else "login") }.padding(16.dp)) {
        Text(LanguageManager.t("home_totalAssets"), color = C_TXT3, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        if (!loggedIn) Text(LanguageManager.t("home_loginToView"), color = C_TXT, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(totalAssets.value, color = C_TXT, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f).testTag("home_total"))
                // This pill has its own clickable, which takes the tap, so pressing it sends
                // deposit rather than the card's assets route.
                Text(LanguageManager.t("assetLog_deposit"), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(C_TXT).clickable { onNavigate("deposit") }.padding(horizontal = 14.dp, vertical = 6.dp))
            }
            // A PnL without a leading minus counts as a gain.
            val up = !monthPnl.value.startsWith("-")
            // A plus is added only to an unsigned gain: "12.5" with "3.1%" shows "+12.5 (+3.1%)";
            // "+12.5" keeps its own sign and the percent stays unsigned, giving "(3.1%)";
            // removeSuffix means "3.1" and "3.1%" both end in one percent sign.
            val sign = if (up && !monthPnl.value.startsWith("+")) "+" else ""
            Text("${LanguageManager.t("home_monthPnl")}  $sign${monthPnl.value} ($sign${monthPct.value.removeSuffix("%")}%)", color = if (up) C_GREEN else C_RED, fontSize = 12.sp)
        }
    }
}

/** Feature cards; each sends a route that AppRoot handles (a page, or a coming-soon toast), hidden when its flag is off. */
@Composable
fun HomePageFeatures(onNavigate: (String) -> Unit, features: MutableState<FeatureFlags>) {
    val f = features.value
    // Logged-out users get the login route on the service card in place of chat.
    val chat = if (TokenManager.isLoggedIn()) "chat" else "login"
    // listOfNotNull drops the cards whose flag is off: with both flags on there are six cards in
    // two full rows; with one off, five cards split into rows of three and two.
    val cards = listOfNotNull(
        if (f.c2cEnabled) Triple(Icons.Filled.ShoppingCart, "home_c2cBuy", "buy") else null,
        Triple(Icons.Filled.Download, "home_onchainDeposit", "deposit"),
        if (f.earnEnabled) Triple(Icons.Filled.AccountTree, "earn_structured", "structured") else null,
        Triple(Icons.Filled.CreditCard, "home_cards", "cards"),
        Triple(Icons.Filled.RocketLaunch, "home_boost", "boost"),
        Triple(Icons.Filled.SupportAgent, "support_onlineService", chat),
    )
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        cards.chunked(3).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { (icon, key, route) ->
                    Row(Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(C_CARD).clickable { onNavigate(route) }.padding(horizontal = 10.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Icon(icon, null, tint = C_TXT, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(LanguageManager.t(key), color = C_TXT, fontSize = 12.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                    }
                }
                // Pads a short row with weighted spacers so each card keeps a third of the width;
                // a row of two gets one spacer instead of stretching to halves.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** Announcement pager; a tap opens the shown one in HomePage's dialog. */
@Composable
fun HomePageAnnouncements(announcements: MutableState<List<Announcement>>, selectedAnnouncement: MutableState<Announcement?>) {
    // Returning before rememberPagerState means nothing is composed for an empty list; the
    // page-count lambda reads the list each time, so later size changes reach the pager.
    if (announcements.value.isEmpty()) return
    val pagerState = rememberPagerState { announcements.value.size }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).clip(RoundedCornerShape(12.dp)).background(C_CARD)
        .clickable { selectedAnnouncement.value = announcements.value.getOrNull(pagerState.currentPage) }) {
        AnnouncementCardContent(pagerState, announcements)
    }
}

@Composable
fun HomePageCategories(cats: List<String>, catTab: MutableState<String>) {
    // Scroll is applied before padding, so the 16dp side padding scrolls along with the labels.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(18.dp)) {
        cats.forEach { c ->
            val sel = catTab.value == c
            // Selection is plain string equality, so two equal labels in cats would both show as
            // selected.
            Text(c, color = if (sel) C_TXT else C_TXT3, fontSize = if (sel) 16.sp else 15.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.clickable { catTab.value = c })
        }
    }
}

@Composable
fun HomePageSubTabs(subTab: MutableState<String>) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The stored sub-tab is the translated label, so after a language change a previously
        // stored value matches neither tab until one is tapped again.
        listOf(LanguageManager.t("home_spot"), LanguageManager.t("nav_futures")).forEach { s ->
            val sel = subTab.value == s
            Text(s, color = if (sel) C_TXT else C_TXT3, fontSize = 13.sp, fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal,
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(if (sel) C_CARD else C_BG).clickable { subTab.value = s }.padding(horizontal = 10.dp, vertical = 4.dp))
        }
    }
}

@Composable
fun HomePageLoading() {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = C_GREEN, strokeWidth = 2.dp, modifier = Modifier.size(28.dp))
    }
}

/** One market row: the star toggles the favourite (login first), the row opens the trade page. */
@Composable
fun CoinRow(coin: CoinData, onNavigate: (String) -> Unit, scope: CoroutineScope, favSet: MutableState<Set<String>>) {
    // Recomputed from favSet on each composition, so a toggle that updates the set redraws the
    // star.
    val fav = coin.symbol in favSet.value
    Row(Modifier.fillMaxWidth().clickable(onClick = TradeClickAction(onNavigate, coin.symbol)).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(if (fav) Icons.Filled.Star else Icons.Filled.StarBorder, null, tint = if (fav) C_YELLOW else C_TXT3,
            modifier = Modifier.size(20.dp).testTag("fav_${coin.symbol}").clickable { if (TokenManager.isLoggedIn()) toggleFavorite(scope, favSet, coin.symbol) else onNavigate("login") })
        Spacer(Modifier.width(8.dp))
        CoinImage(coin.name, 28.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.Bottom) {
                Text(coin.name, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text("/${coin.pair}", color = C_TXT3, fontSize = 12.sp)
            }
            Text(coin.volume, color = C_TXT3, fontSize = 11.sp)
        }
        Text(coin.price, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.padding(end = 10.dp))
        // A fixed 76dp width keeps the change badges aligned across rows; the colour follows
        // coin.up, not the sign in the change text.
        Box(Modifier.width(76.dp).clip(RoundedCornerShape(6.dp)).background(if (coin.up) C_GREEN else C_RED).padding(vertical = 6.dp), contentAlignment = Alignment.Center) {
            // removeSuffix then append means "2.4" and "2.4%" both render as "2.4%".
            Text(coin.change.removeSuffix("%") + "%", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
fun HomePageTableFooter() {
    // Leaves 24dp of empty space after the last market row.
    Spacer(Modifier.height(24.dp))
}

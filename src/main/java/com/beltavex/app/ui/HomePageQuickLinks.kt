/*
 * Builds a fixed grid of twelve shortcut cells, each pairing an icon with a label from
 * LanguageManager.t and a route string that is passed to onNavigate when the cell is tapped. The
 * triples are mapped once per composition into GridItemData, then chunked into rows of four, so
 * the twelve entries give three full rows.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CandlestickChart
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HeadsetMic
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager

/** The home page's shortcut grid: each cell sends a route that AppRoot handles. */
@Composable
fun HomePageQuickLinks(onNavigate: (String) -> Unit) {
    // Each Triple is (icon, label key, route). The route is captured in the cell's action lambda,
    // so tapping the first cell calls onNavigate("deposit"). The icon tint is C_TXT and the tile
    // colour C_CARD for every cell.
    val items = listOf(
        Triple(Icons.Filled.Download, "assetLog_deposit", "deposit"), Triple(Icons.Filled.CurrencyExchange, "c2c_title", "c2c"),
        Triple(Icons.Filled.Savings, "earn_title", "earn"), Triple(Icons.Filled.Groups, "copy_title", "copytrade"),
        Triple(Icons.Filled.SmartToy, "strategy_title", "strategy"), Triple(Icons.Filled.ShowChart, "option_title", "option"),
        Triple(Icons.Filled.CandlestickChart, "explore_usStockTrading", "stocks"), Triple(Icons.Filled.PersonAdd, "invite_title", "invite"),
        Triple(Icons.Filled.Campaign, "profile_activityCenter", "promotions"), Triple(Icons.Filled.AccountBalance, "agent_title", "agent"),
        Triple(Icons.Filled.HeadsetMic, "help_contactSupport", "support"), Triple(Icons.Filled.MenuBook, "help_title", "articles"),
    ).map { (icon, key, route) -> GridItemData(icon, LanguageManager.t(key), C_TXT, C_CARD) { onNavigate(route) } }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // chunked(4) makes rows of at most four. If the count were not a multiple of four, the
        // short last row's cells (each weighted 1f) would spread across the full width instead of
        // lining up under the columns above.
        items.chunked(4).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                row.forEach { g ->
                    Column(Modifier.weight(1f).clickable { g.action() }.padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(g.bg), contentAlignment = Alignment.Center) {
                            Icon(g.icon, null, tint = g.color, modifier = Modifier.size(22.dp))
                        }
                        Spacer(Modifier.height(4.dp))
                        // A single line with the default overflow clips long translated labels
                        // instead of wrapping them, which keeps every row the same height.
                        Text(g.label, color = C_TXT2, fontSize = 11.sp, textAlign = TextAlign.Center, maxLines = 1)
                    }
                }
            }
        }
    }
}

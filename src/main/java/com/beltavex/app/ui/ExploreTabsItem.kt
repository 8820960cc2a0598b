/*
 * Renders one lazy-list row holding a horizontally scrolling strip of category tabs and a fixed
 * arrow button that calls onNavigate with "more_markets"; the caller owns the tabs, the callback
 * and the selected-tab state.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ExploreTabsItem(
    private val catTabs: List<String>,
    private val onNavigate: (String) -> Unit,
    private val catTab: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Weight 1f gives the tab strip the width left over after the arrow box, so the arrow
            // stays visible however many tabs there are.
            LazyRow(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Every tab gets the same catTab, so all tabs share one selection state
                // held by the caller.
                items(catTabs) { tab ->
                    ExploreTabsItemContent(tab, catTab)
                }
            }
            // Clickable comes before padding, so the whole padded area around the arrow responds
            // to taps.
            Box(
                Modifier
                    .clickable { onNavigate("more_markets") }
                    .padding(8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                IcoArrow(Modifier.size(14.dp))
            }
        }
    }
}

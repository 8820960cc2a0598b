/*
 * Shows a horizontal pager of announcement cards, one card per page, meant to sit inside a Column.
 * Each page reads its announcement from the shared mutable list by page index. Each card shows a
 * colored badge holding the title's first two characters, the title, a two-line preview of the
 * content with tags removed, and a page counter. Because the list is read through its MutableState
 * during composition, replacing the list redraws the pages.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.beltavex.app.data.model.Announcement

@Composable
fun ColumnScope.AnnouncementCardContent(
    pagerState: PagerState,
    announcements: MutableState<List<Announcement>>
) {
    // The page count comes from pagerState, not from the list, so it must never exceed
    // announcements.value.size or the index lookup below throws.
    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxWidth().height(88.dp)
    ) { pageIndex ->
        val item = announcements.value[pageIndex]
        val colors = listOf(C_GREEN, C_ORANGE, C_BLUE, C_YELLOW)
        // The palette cycles every four pages, so for example page 5 gets index 5 % 4 = 1, which
        // is C_ORANGE.
        val iconColor = colors[pageIndex % colors.size]
        Row(
            Modifier.fillMaxSize().padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)).background(iconColor.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                // take(2) never throws on short titles: a one-character title shows that one
                // character and an empty title leaves the badge blank.
                Text(item.title.take(2), color = iconColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text only the width left after the badge, spacers and counter,
            // so long text ends in an ellipsis instead of pushing the counter out of the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(item.title, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                Spacer(Modifier.height(2.dp))
                // Content is shown as plain text with HTML tags stripped
                Text(item.content.replace(Regex("<[^>]*>"), "").trim(), color = C_TXT2, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 2, lineHeight = 18.sp)
            }
            Spacer(Modifier.width(8.dp))
            // The counter is 1-based, so for example page index 0 of three announcements reads
            // "1/3".
            Text("${pageIndex + 1}/${announcements.value.size}", color = C_TXT3, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        }
    }
}

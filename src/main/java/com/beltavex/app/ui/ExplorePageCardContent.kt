/*
 * Builds a card of structured-product entries inside a parent column, with labels looked up by key
 * through LanguageManager.t. It stacks a summary row, an inset divider, a header row with a dark
 * category pill and a subtitle, and then four StructuredRow entries. The displayed figures are
 * literal strings rather than values read from state.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.beltavex.app.data.LanguageManager

@Composable
internal fun ColumnScope.ExplorePageCardContent() {
    // The inner Column groups all the rows so they stack as one child of the caller's column.
    Column {
        // --- Total structured assets row ---
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(LanguageManager.t("explore_structuredAssetsUsd"), fontSize = 13.sp, color = C_TXT2)
            IcoEye(Modifier.size(13.dp), C_TXT2)
            // The weighted Spacer takes all leftover width, so the label and eye icon stay at the
            // left and the value and arrow sit at the right edge.
            Spacer(Modifier.weight(1f))
            Text("0.00 (0.00)", fontSize = 14.sp, color = C_TXT, fontWeight = FontWeight.Medium)
            IcoArrow(Modifier.size(12.dp))
        }
        // The 16 dp start inset lines the divider up with the text padding of the rows above and
        // below it.
        HorizontalDivider(color = C_DIV, modifier = Modifier.padding(start = 16.dp))
        // --- Products list ---
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Category label pill
            Box(
                Modifier.background(C_TXT, RoundedCornerShape(4.dp)).padding(horizontal = 10.dp, vertical = 4.dp)
            ) { Text(LanguageManager.t("earn_cat_dual"), fontSize = 12.sp, color = Color.White, fontWeight = FontWeight.SemiBold) }
            Text(LanguageManager.t("explore_otcStructured"), fontSize = 13.sp, color = C_TXT2)
            // The trailing weighted Spacer fills the rest of the row, so the pill and subtitle
            // stay packed against the left side.
            Spacer(Modifier.weight(1f))
        }
        // Each call passes an asset symbol, a rate-range text and an accent colour, and the rows
        // appear in this listed order: two BTC rows, then two ETH rows.
        StructuredRow("BTC", "2.06% ~ 253.64%", C_ORANGE)
        StructuredRow("BTC", "2.07% ~ 137.86%", C_GREEN)
        StructuredRow("ETH", "3.09% ~ 406.74%", C_BLUE)
        StructuredRow("ETH", "3.02% ~ 302.49%", C_GREEN)
    }
}

/*
 * Renders the account summary as a full-width rounded card, unwrapping the summary and handing the
 * drawing of its body to AccountSummaryContent.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.beltavex.app.data.model.StockAccountSummaryData

/**
 * Card showing the account summary in the trade entry list; the summary must be loaded.
 */
@Composable
internal fun StockAccountCard(accountSummary: StockAccountSummaryData?) {
    // A null summary throws NullPointerException here, before any card is composed.
    val summary = accountSummary!!
    // Styling uses the shared ST_CARD and ST_DIV colors, a hairline border and slight elevation.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = ST_CARD),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(0.5.dp, ST_DIV),
    ) {
        // Builds AccountSummaryContent for the summary and invokes it to draw the card body.
        with(AccountSummaryContent(summary)) { invoke() }
    }
}

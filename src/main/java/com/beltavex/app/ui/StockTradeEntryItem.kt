/*
 * Shows the user's stock account status as a card inside a lazy list and, when it applies, a
 * button to open an account. The label and its colour are read from the shared accountStatus
 * state, so the card redraws whenever that state's value changes. Tapping the button launches
 * applyForStockAccount in the caller's coroutine scope and hands it the same status holder and
 * toast callback.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.StockAccountStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on LazyItemScope, so it can only be called from an item block of a lazy list.
 */
@Composable
fun LazyItemScope.StockTradeEntryItem(scope: CoroutineScope, showToast: (String) -> Unit, accountStatus: MutableState<StockAccountStatus?>) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = ST_CARD),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(0.5.dp, ST_DIV)
    ) {
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f makes this column take all leftover width, which pushes the button to the
            // row's right end.
            Column(Modifier.weight(1f)) {
                Text(LanguageManager.t("stock_accountStatus"), color = ST_TXT3, fontSize = 12.sp)
                // Recognised statuses map to their own labels. Null or any other value falls to
                // the else branch, which reads "not open" when logged in and a login prompt
                // otherwise. The colour is green only for "approved", plain text for "pending",
                // and red for everything else, including null.
                Text(
                    when (accountStatus.value?.status) {
                        "pending" -> LanguageManager.t("stock.statusPending")
                        "rejected" -> LanguageManager.t("stock.statusRejected")
                        "approved" -> LanguageManager.t("stock.statusApproved")
                        else -> if (TokenManager.isLoggedIn()) LanguageManager.t("stock.statusNotOpen") else LanguageManager.t("common.loginToView")
                    },
                    color = when (accountStatus.value?.status) { "approved" -> ST_GREEN; "pending" -> ST_TXT; else -> ST_RED },
                    fontSize = 16.sp, fontWeight = FontWeight.Bold
                )
            }
            // Logged-in users see the button for pending, rejected, null or unknown statuses.
            // Logged-out users never see it, whatever the status.
            if (TokenManager.isLoggedIn() && accountStatus.value?.status != "approved") {
                Button(
                    onClick = { scope.launch { applyForStockAccount(showToast, accountStatus) } },
                    shape = RoundedCornerShape(8.dp), modifier = Modifier.height(36.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ST_GREEN)
                ) { Text(LanguageManager.t("stock.btnOpenAccount"), color = Color.White, fontSize = 13.sp) }
            }
        }
    }

}

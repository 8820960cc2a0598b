/*
 * Renders a row of four evenly spaced icon buttons for deposit, withdraw, transfer and earn, each
 * labelled with a translated string. A tap on transfer always calls onTransfer, whatever the login
 * state. The other three call onNavigate with their route key, or with "login" when the user is
 * not logged in.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.beltavex.app.R
import com.beltavex.app.data.LanguageManager

/**
 * 充值 / 提现 / 划转 / 理财 入口 Item：4 个图标入口按钮。
 */
internal class AssetsPageTransferItem(
    private val onTransfer: () -> Unit,
    private val isLoggedIn: Boolean,
    private val onNavigate: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Each Triple holds the translated label, the route key passed to onNavigate and the
            // drawable id. The list is built without remember, so the labels are looked up again
            // on every recomposition.
            listOf(
                Triple(LanguageManager.t("deposit.title"), "deposit", R.drawable.ic_deposit),
                Triple(LanguageManager.t("withdraw.title"), "withdraw", R.drawable.ic_withdraw),
                Triple(LanguageManager.t("assetLog_transfer"), "transfer", R.drawable.ic_transfer),
                Triple(LanguageManager.t("assets_logFilterEarn"), "earn", R.drawable.ic_earn),
            ).forEach { (label, nav, iconRes) ->
                Column(
                    modifier = Modifier.clickable {
                        // Example: with isLoggedIn false, tapping withdraw calls
                        // onNavigate("login"), while tapping transfer still calls onTransfer,
                        // because no login check happens here for transfer.
                        if (nav == "transfer") onTransfer()
                        else if (isLoggedIn) onNavigate(nav) else onNavigate("login")
                    }.padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The label doubles as the image's content description, so accessibility
                    // services read the same text that is shown below the icon.
                    Image(painterResource(iconRes), label, Modifier.size(48.dp))
                    Spacer(Modifier.height(4.dp))
                    Text(label, color = C_TXT, fontSize = 12.sp)
                }
            }
        }
    }
}

/*
 * Draws the home screen's top bar as one row: a profile image on the left, a pill-shaped
 * two-option switcher in the middle shown only when Web3 is enabled, and an assets icon on the
 * right. Route strings go out through onNavigate. The selected tab lives in the caller's topTab
 * state, which sets each option's styling.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.beltavex.app.R
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.model.FeatureFlags

@Composable
internal fun LazyItemScope.HomePageBanner(onNavigate: (String) -> Unit, features: MutableState<FeatureFlags>, topTab: MutableState<Boolean>) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // icon cá nhân
        Image(painterResource(R.drawable.ic_okx_logo), "OKX", modifier = Modifier.size(20.dp).clickable { onNavigate("profile") })
        Spacer(Modifier.weight(1f))
        // Tab bar - chỉ hiện khi Web3 bật
        val anyTabOn = features.value.web3Enabled
        // When web3Enabled is false the switcher is skipped, and the two weighted spacers still
        // share the free space, keeping the assets icon at the right edge.
        if (anyTabOn) {
            Row(modifier = Modifier.background(C_CARD, RoundedCornerShape(100)).padding(2.dp), verticalAlignment = Alignment.Top) {
                // Each pair holds the topTab value an option stands for and its label: true is the
                // exchange tab with a translated label, false is the fixed Web3 label.
                listOf(true to LanguageManager.t("home_exchange"), false to "Web3").forEach { (k, v) ->
                    Box(modifier = Modifier.then(if (topTab.value == k) Modifier.background(C_BG, RoundedCornerShape(100)) else Modifier)
                        .clickable {
                            // Tapping Web3 never sets topTab to false; it only navigates, so the
                            // highlight stays where it was.
                            if (!k) {
                                // Chuyển sang Web3 -> navigate
                                onNavigate("web3")
                            } else {
                                // Only the exchange option writes topTab, so tapping it sets
                                // topTab to true.
                                topTab.value = k
                            }
                        }.padding(horizontal = 24.dp, vertical = 6.dp),
                        contentAlignment = Alignment.Center) {
                        // Each option compares topTab to its own value on every recomposition, so
                        // only the selected option gets the bold text and highlight.
                        Text(v, color = if (topTab.value == k) C_TXT else C_TXT3, fontSize = 14.sp, fontWeight = if (topTab.value == k) FontWeight.SemiBold else FontWeight.Normal)
                    }
                }
            }
        }
        Spacer(Modifier.weight(1f))
        
        // Icon bên phải: Assets
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            IcoCard(modifier = Modifier.size(20.dp).clickable { onNavigate("assets") }, c = C_TXT)
        }
    }
}

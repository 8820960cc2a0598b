/*
 * Draws one bottom-navigation tab icon. The tab key and the selected flag pick a drawable. The
 * orbit tab is then drawn at 22dp with a 6dp C_RED dot over its top-right corner. Every other tab
 * is a plain image, 26dp for trade and 22dp otherwise.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.beltavex.app.R
import com.beltavex.app.data.LanguageManager

// Picks the on/off drawable for a bottom navigation tab; unknown keys fall back to the assets icon
@Composable
internal fun BottomNavIcon(key: String, selected: Boolean, label: String) {
    val iconRes = when (key) {
        "home"    -> if (selected) R.drawable.ic_nav_home_on    else R.drawable.ic_nav_home_off
        "trade"   -> if (selected) R.drawable.ic_nav_trade_on   else R.drawable.ic_nav_trade_off
        "orbit"   -> if (selected) R.drawable.ic_nav_orbit_on   else R.drawable.ic_nav_orbit_off
        "explore" -> if (selected) R.drawable.ic_nav_explore_on else R.drawable.ic_nav_explore_off
        else      -> if (selected) R.drawable.ic_nav_assets_on  else R.drawable.ic_nav_assets_off
    }
    // The dot is drawn whenever key is orbit, whether or not the tab is selected.
    if (key == "orbit") {
        // Orbit needs a red dot indicator
        Box(contentAlignment = Alignment.TopEnd) {
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = LanguageManager.t("nav_orbit"),
                modifier = Modifier.size(22.dp)
            )
            // Declared after the Image, so it paints on top of it; it is clipped to a circle
            // before the background is filled, which makes the 6dp square render round.
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(C_RED)
                    .align(Alignment.TopEnd)
            )
        }
    } else {
        val sz = if (key == "trade") 26.dp else 22.dp // trade 图标更高
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = label,
            modifier = Modifier.size(sz)
        )
    }
}

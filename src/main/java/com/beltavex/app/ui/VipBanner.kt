/*
 * Draws a dismissible promotional card inside a lazy list item. The card is a gradient box holding
 * a translated heading with a hand-drawn chevron, three benefit entries and a close icon. The
 * caller supplies all colors, and each visible string is looked up by key through
 * LanguageManager.t. The caller owns the showVipBanner state, and the card only writes false to it
 * when the close icon is tapped.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.beltavex.app.data.LanguageManager

/**
 * As an extension on LazyItemScope, this can only be called from a lazy list item's content. The
 * four colors style the gradient, the text and the benefit icons.
 */
@Composable
internal fun LazyItemScope.VipBanner(
    vipBg1: androidx.compose.ui.graphics.Color,
    vipBg2: androidx.compose.ui.graphics.Color,
    vipTxt: androidx.compose.ui.graphics.Color,
    vipIcon: androidx.compose.ui.graphics.Color,
    showVipBanner: MutableState<Boolean>
) {
    // Modifier order matters here. The first two paddings act as an outer margin, and clip must
    // come before background so the gradient stays inside the 14dp rounded corners. The last
    // padding insets the content within the colored area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = 12.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(vipBg1, vipBg2)
                )
            )
            .padding(horizontal = 16.dp, vertical = 16.dp)
    ) {
        // Tapping the close icon sets showVipBanner to false. This function never reads that flag,
        // so hiding the card depends on whoever reads it.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives this column all the width left after the close icon, which pushes
            // the icon to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                // VIP Zone header
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = LanguageManager.t("c2c.vipZone"),
                        color = vipTxt,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // Small chevron drawn with rounded stroke ends
                    Canvas(modifier = Modifier.size(12.dp)) {
                        val w = size.width;
                        val h = size.height;
                        // The stroke width is 1.8 scaled by density, so about 1.8dp on any screen.
                        val sw = 1.8f * density
                        // The path runs from the upper right to the middle of the left edge and
                        // back to the lower right, making a chevron whose tip points left. On a
                        // density-3 screen the 36px canvas gives the points (25.2,7.2), (10.8,18)
                        // and (25.2,28.8).
                        drawPath(Path().apply { moveTo(w * 0.7f, h * 0.2f); lineTo(w * 0.3f, h * 0.5f); lineTo(w * 0.7f, h * 0.8f) }, vipTxt, style = Stroke(sw, cap = StrokeCap.Round))
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
                // Benefits row
                Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
                    // Each entry gets its own icon and translated label but shares the same two
                    // colors. The row's 24dp spacing keeps the entries apart.
                    VipBenefit(Icons.Default.Percent, LanguageManager.t("vip.feeDiscount"), vipIcon, vipTxt)
                    VipBenefit(Icons.Default.Check, LanguageManager.t("vip.priorityProcessing"), vipIcon, vipTxt)
                    VipBenefit(Icons.Default.Person, LanguageManager.t("vip.dedicatedSupport"), vipIcon, vipTxt)
                }
            }
            // Close button
            Icon(
                Icons.Default.Close, contentDescription = "close",
                modifier = Modifier.size(16.dp).clickable { showVipBanner.value = false }.padding(4.dp),
                tint = vipTxt.copy(alpha = 0.6f)
            )
        }
    }
}

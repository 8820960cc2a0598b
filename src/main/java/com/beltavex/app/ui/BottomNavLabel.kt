/*
 * Renders a bottom-navigation tab caption as 10sp text in the caller's color, semi-bold only while
 * the tab is selected.
 */
package com.beltavex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun BottomNavLabel(selected: Boolean, label: String, color: Color) {
    Text(
        text = label,
        color = color,
        fontSize = 10.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
    )
}

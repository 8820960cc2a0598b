/*
 * Bundles an icon, label, color, bg and a no-argument action for one grid item.
 */
package com.beltavex.app.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class GridItemData(val icon: ImageVector, val label: String, val color: Color, val bg: Color, val action: () -> Unit)

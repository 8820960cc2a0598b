/*
 * Holds a coin's preformatted market strings, plus an up flag and an icon Color.
 */
package com.beltavex.app.ui

import androidx.compose.ui.graphics.Color

data class CoinData(
    val symbol: String, val name: String, val pair: String,
    val volume: String, val price: String, val change: String,
    val up: Boolean, val iconColor: Color
)

/*
 * Holds an asset's preformatted display strings; tag, red and profit fields default to empty.
 */
package com.beltavex.app.ui

data class AssetToken(
    val name: String, val amount: String, val value: String,
    val tag: String = "", val red: Boolean = false,
    val profit: String = "", val profitPct: String = ""
)

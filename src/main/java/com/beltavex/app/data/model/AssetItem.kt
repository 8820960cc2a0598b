/*
 * Holds one coin's holding, with its amount, value and frozen figures kept as strings.
 */
package com.beltavex.app.data.model

data class AssetItem(
    val coin: String = "",
    val amount: String = "0",
    val value: String = "0",
    val frozen: String = "0"
)

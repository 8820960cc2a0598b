/*
 * Wraps a list of asset change records together with an integer total.
 */
package com.beltavex.app.data.model

data class AssetLogList(
    val list: List<AssetLog> = emptyList(),
    val total: Int = 0
)

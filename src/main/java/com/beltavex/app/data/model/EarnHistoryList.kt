/*
 * Pairs history entries with a separate total count, defaulting to empty and zero.
 */
package com.beltavex.app.data.model

data class EarnHistoryList(
    val list: List<EarnHistoryItem> = emptyList(),
    val total: Int = 0
)

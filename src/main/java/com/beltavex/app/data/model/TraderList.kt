/*
 * Wraps trader entries, defaulting to an empty list when none arrive.
 */
package com.beltavex.app.data.model

data class TraderList(
    val list: List<TraderInfo> = emptyList()
)

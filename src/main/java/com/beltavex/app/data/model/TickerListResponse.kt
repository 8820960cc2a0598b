/*
 * Wraps ticker rows; a missing list field leaves an empty list.
 */
package com.beltavex.app.data.model

data class TickerListResponse(
    val list: List<TickerItem> = emptyList()
)

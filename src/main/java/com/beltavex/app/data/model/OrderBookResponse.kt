/*
 * Groups the bid and ask DepthLevel lists, each defaulting to empty.
 */
package com.beltavex.app.data.model

data class OrderBookResponse(
    val bids: List<DepthLevel> = emptyList(),
    val asks: List<DepthLevel> = emptyList()
)

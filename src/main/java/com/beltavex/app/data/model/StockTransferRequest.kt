/*
 * Request body with the transfer amount as a string, defaulting to empty.
 */
package com.beltavex.app.data.model

data class StockTransferRequest(
    val amount: String = "",
)

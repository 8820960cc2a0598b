/*
 * Carries an order ID and status, read from keys named orderId and status.
 */
package com.beltavex.app.data.model

data class OrderResponse(
    val orderId: String = "",
    val status: String = ""
)

/*
 * Describes one order, keeping price, quantity and filled amount as strings and the creation time
 * as a Long.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The keys order_id, order_type and filled_qty map to properties with different names.
 */
data class OrderItem(
    @SerializedName("order_id") val orderId: String = "",
    val symbol: String = "",
    val side: String = "",
    @SerializedName("order_type") val type: String = "",
    val price: String = "0",
    val quantity: String = "0",
    @SerializedName("filled_qty") val filled: String = "0",
    val status: String = "",
    @SerializedName("created_at") val createdAt: Long = 0
)

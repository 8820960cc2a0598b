/*
 * Holds one stock order as read by Gson from JSON, with @SerializedName mapping snake_case keys
 * such as order_id onto camelCase properties.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin provides a no-argument constructor and keys missing
 * from the JSON keep an empty string, or zero for id.
 */
data class StockOrderData(
    val id: Int = 0,
    @SerializedName("order_id") val orderId: String = "",
    val symbol: String = "",
    val side: String = "",
    val type: String = "",
    val quantity: String = "",
    val price: String = "",
    @SerializedName("stop_price") val stopPrice: String = "",
    @SerializedName("filled_qty") val filledQty: String = "",
    @SerializedName("avg_fill_price") val avgFillPrice: String = "",
    val fee: String = "",
    val status: String = "",
    @SerializedName("reject_reason") val rejectReason: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

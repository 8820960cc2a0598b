/*
 * Holds one market ticker row; prices, change and volume stay strings defaulting to "0" when Gson
 * finds no value.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class TickerItem(
    val symbol: String = "",
    @SerializedName("currentPrice") val currentPrice: String = "0",
    val change: String = "0",
    val high: String = "0",
    val low: String = "0",
    val volume: String = "0",
    val base: String = "",
    val quote: String = "",
    val name: String = ""
)

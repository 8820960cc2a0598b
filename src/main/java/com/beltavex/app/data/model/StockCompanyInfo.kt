/*
 * Holds company profile and quote fields that Gson deserializes, with market cap kept as a raw
 * Long that is turned into a short T/B/M label on demand.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class StockCompanyInfo(
    val symbol: String = "",
    val name: String = "",
    val exchange: String = "",
    val sector: String = "",
    val industry: String = "",
    @SerializedName("market_cap")
    val marketCap: Long = 0,
    val currency: String = "",
    val price: String = "",
    val change: String = "",
    val high: String = "",
    val low: String = "",
    val volume: String = "",
    @SerializedName("logo_url")
    val logoUrl: String = ""
) {
    /**
     * 格式化市值显示
     */
    fun getMarketCapDisplay(): String {
        // Thresholds are checked from largest to smallest, so the first match picks the biggest
        // unit; values below one million, zero included, print as plain integers.
        return when {
            marketCap >= 1_000_000_000_000L -> "${"%.2f".format(marketCap / 1_000_000_000_000.0)}T"
            // For example, 2,500,000,000 becomes 2.50B.
            marketCap >= 1_000_000_000L -> "${"%.2f".format(marketCap / 1_000_000_000.0)}B"
            marketCap >= 1_000_000L -> "${"%.2f".format(marketCap / 1_000_000.0)}M"
            else -> marketCap.toString()
        }
    }
}

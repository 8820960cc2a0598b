/*
 * Holds one ticker snapshot whose numbers stay strings; derived getters parse them and turn the
 * market status into a localized session label.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName
import com.beltavex.app.data.LanguageManager

data class StockTickerData(
    val symbol: String = "",
    val name: String = "",
    val exchange: String = "",
    val sector: String = "",
    val price: String = "",
    val change: String = "",
    @SerializedName("change_amt") val changeAmt: String = "",
    val high: String = "",
    val low: String = "",
    val open: String = "",
    @SerializedName("prev_close") val prevClose: String = "",
    val volume: String = "",
    @SerializedName("market_status") val marketStatus: String = "",
) {
    val priceValue: Double get() = price.toDoubleOrNull() ?: 0.0
    /**
     * Strips % and + before parsing, so "+2.35%" gives 2.35 and "-1.2%" gives -1.2; unparseable
     * text gives 0.0.
     */
    val changePercentValue: Double get() = change.replace("%", "").replace("+", "").toDoubleOrNull() ?: 0.0
    /**
     * Zero or unparseable change counts as up.
     */
    val isUp: Boolean get() = changePercentValue >= 0
    val sessionLabel: String get() = when(marketStatus) {
        "premarket" -> LanguageManager.t("stock.preMarket")
        "regular" -> LanguageManager.t("stock.intraday")
        "afterhours" -> LanguageManager.t("stock.afterMarket")
        else -> ""
    }
    /**
     * True for the three known statuses unless their translation is empty.
     */
    val inSession: Boolean get() = sessionLabel.isNotEmpty()
}

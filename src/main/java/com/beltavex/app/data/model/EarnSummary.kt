/*
 * Earn account totals read from snake_case JSON keys; the four totals are strings defaulting to
 * "0", while position_count is an Int.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class EarnSummary(
    @SerializedName("earn_assets") val earnAssets: String = "0",
    @SerializedName("accrued_interest") val accruedInterest: String = "0",
    @SerializedName("total_claimed") val totalClaimed: String = "0",
    @SerializedName("yesterday_yield") val yesterdayYield: String = "0",
    @SerializedName("position_count") val positionCount: Int = 0
)

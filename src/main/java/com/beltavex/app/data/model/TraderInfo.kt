/*
 * Holds one trader's performance figures, mapping snake_case JSON keys to camelCase properties;
 * only description may be null.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class TraderInfo(
    val id: Int = 0,
    val name: String = "",
    val roi: Double = 0.0,
    @SerializedName("win_rate") val winRate: Double = 0.0,
    val followers: Int = 0,
    @SerializedName("total_pnl") val totalPnl: Double = 0.0,
    @SerializedName("trade_count") val tradeCount: Int = 0,
    val description: String? = null
)

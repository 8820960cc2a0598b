/*
 * One follow record tying an id to a trader; amount and mul are kept as strings, defaulting to "0"
 * and "1".
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class FollowInfo(
    val id: Int = 0,
    @SerializedName("trader_id") val traderId: Int = 0,
    @SerializedName("trader_name") val traderName: String = "",
    val amount: String = "0",
    val mul: String = "1"
)

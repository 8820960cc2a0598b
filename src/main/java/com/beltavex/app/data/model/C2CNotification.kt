/*
 * Describes one order's chat notification: order id and number, status, the other party's name,
 * the last message and its time, and an unread count.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON fall back to zero or empty strings.
 */
data class C2CNotification(
    @SerializedName("order_id") val orderId: Int = 0,
    @SerializedName("order_no") val orderNo: String = "",
    val status: String = "",
    @SerializedName("other_name") val otherName: String = "",
    @SerializedName("last_msg") val lastMsg: String = "",
    @SerializedName("last_msg_time") val lastMsgTime: String = "",
    val unread: Int = 0
)

/*
 * Holds one chat message tied to an order, read by Gson from snake_case keys.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Missing keys leave zero ids and empty strings, and createdAt is kept as an unparsed string.
 */
data class OtcChatMsg(
    val id: Int = 0,
    @SerializedName("order_id") val orderId: Int = 0,
    @SerializedName("from_uid") val fromUid: Int = 0,
    val message: String = "",
    @SerializedName("image_url") val imageURL: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

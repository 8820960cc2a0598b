/*
 * Subscription request body of product_id and an amount sent as a string.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class EarnSubscribeReq(
    @SerializedName("product_id") val productId: Int = 0,
    val amount: String = ""
)

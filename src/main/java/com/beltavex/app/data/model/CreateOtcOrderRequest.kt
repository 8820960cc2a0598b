/*
 * Carries an ad id, an amount kept as a string, and a payment method; Gson reads and writes the
 * ad_id and payment_method keys.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class CreateOtcOrderRequest(
  @SerializedName("ad_id") val adId: Int = 0,
  val amount: String = "",
  @SerializedName("payment_method") val paymentMethod: String = "",
)

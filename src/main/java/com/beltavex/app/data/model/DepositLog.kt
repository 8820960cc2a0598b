/*
 * Records one deposit with its chain, coin, address, transaction id, confirmation count and
 * status; the amount is a string that defaults to "0" rather than a number.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class DepositLog(
  val id: Int = 0,
  val chain: String = "",
  val coin: String = "",
  val address: String = "",
  @SerializedName("tx_id") val txID: String = "",
  val amount: String = "0",
  val confirmations: Int = 0,
  val status: String = "",
  @SerializedName("created_at") val createdAt: String = "",
)

/*
 * Holds DepositLog entries plus a total count, which default to an empty list and zero.
 */
package com.beltavex.app.data.model

data class DepositList(
  val list: List<DepositLog> = emptyList(),
  val total: Int = 0,
)

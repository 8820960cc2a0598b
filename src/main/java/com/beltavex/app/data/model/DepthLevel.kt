/*
 * Pairs a price with a quantity, both stored as doubles and both zero by default.
 */
package com.beltavex.app.data.model

data class DepthLevel(
  val price: Double = 0.0,
  val quantity: Double = 0.0,
)

/*
 * Wraps a single option price, which defaults to 0.0 when not set.
 */
package com.beltavex.app.data.model

data class OptionPriceData(
    val price: Double = 0.0
)

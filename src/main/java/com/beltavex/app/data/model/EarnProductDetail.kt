/*
 * Pairs a product with an optional position, which stays null when absent.
 */
package com.beltavex.app.data.model

data class EarnProductDetail(
    val product: EarnProduct = EarnProduct(),
    val position: EarnPosition? = null
)

/*
 * Carries two string-to-string maps, qr and names, read from JSON.
 */
package com.beltavex.app.data.model

data class PaymentQRData(
    val qr: Map<String, String> = emptyMap(),
    val names: Map<String, String> = emptyMap()
)

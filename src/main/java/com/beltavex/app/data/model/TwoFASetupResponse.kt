/*
 * Carries two-factor setup values; JSON key qr_url fills qrUrl, and missing keys stay empty.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class TwoFASetupResponse(
    val secret: String = "",
    val otpauth: String = "",
    @SerializedName("qr_url") val qrUrl: String = ""
)

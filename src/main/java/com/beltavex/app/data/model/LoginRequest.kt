/*
 * Carries login credentials, plus optional invite, two-factor and verification values that default
 * to empty strings when omitted.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    val account: String,
    val password: String,
    val inviteCode: String = "",
    @SerializedName("twofa_code") val twofaCode: String = "",
    @SerializedName("verify_code") val verifyCode: String = "",
    @SerializedName("verify_target") val verifyTarget: String = ""
)

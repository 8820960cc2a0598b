/*
 * Bundles registration input for Gson; password alone has no default, so every caller must pass
 * it.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * inviteCode has no SerializedName, so it keeps its camelCase key.
 */
data class RegisterRequest(
    val email: String = "",
    val password: String,
    val phone: String = "",
    val inviteCode: String = "",
    // 验证码
    @SerializedName("verify_code") val verifyCode: String = "",
    // 验证码对应的目标
    @SerializedName("verify_target") val verifyTarget: String = ""
)

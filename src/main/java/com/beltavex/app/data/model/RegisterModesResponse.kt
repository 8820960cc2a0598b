package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/** 注册方式开关 */
data class RegisterModesResponse(
    @SerializedName("phone_enabled") val phoneEnabled: Boolean = true,
    @SerializedName("email_enabled") val emailEnabled: Boolean = true
)

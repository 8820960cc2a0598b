/*
 * Carries a user profile deserialized by Gson, with snake_case JSON keys mapped to properties
 * through SerializedName.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A null is2faEnabled marks a missing or null JSON value, which is distinct from false.
 */
data class UserInfo(
    @SerializedName("user_id") val id: Long = 0,
    val email: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val uid: String = "",
    val balance: String = "0",
    val phone: String = "",
    @SerializedName("is_2fa_enabled") val is2faEnabled: Boolean? = null,
    @SerializedName("kyc_status") val kycStatus: Int = 0
)

/*
 * Holds a token and user profile fields from JSON, with user_id mapped to userId.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    val token: String = "",
    @SerializedName("user_id") val userId: Long = 0L,
    val email: String = "",
    val nickname: String = "",
    val avatar: String = ""
)

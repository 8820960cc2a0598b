/*
 * Holds one post as Gson reads it, with the snake_case keys user_id, image_url and created_at
 * mapped to camelCase properties.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class OrbitPost(
    val id: Int = 0,
    @SerializedName("user_id") val userId: Int = 0,
    val content: String = "",
    @SerializedName("image_url") val imageURL: String = "",
    val status: Int = 0,
    val likes: Int = 0,
    val comments: Int = 0,
    val views: Int = 0,
    @SerializedName("created_at") val createdAt: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val liked: Boolean = false
)

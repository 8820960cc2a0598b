/*
 * Holds the url field parsed from a chat image upload response.
 */
package com.beltavex.app.data.model

data class ChatImageUploadResult(
    val url: String = ""
)

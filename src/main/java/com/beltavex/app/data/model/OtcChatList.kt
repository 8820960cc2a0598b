/*
 * Wraps a response body whose list field holds OtcChatMsg entries.
 */
package com.beltavex.app.data.model

/**
 * Falls back to an empty list when the key is absent.
 */
data class OtcChatList(val list: List<OtcChatMsg> = emptyList())

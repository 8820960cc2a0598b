/*
 * Performs the network calls on the caller's thread and switches to the main dispatcher only to
 * write the two Compose states.
 */
package com.beltavex.app.ui

import android.util.Log

import androidx.compose.runtime.MutableState

import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.ChatMsg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches the latest chat messages, then marks the chat as read; loading is cleared on every path.
internal suspend fun loadChatMessages(
    token: String,
    messages: MutableState<List<ChatMsg>>,
    loading: MutableState<Boolean>
) {
    try {
        val resp = ApiClient.cexApi.getChatMessagesCall("Bearer $token", 100).execute()
        if (resp.isSuccessful) {
            // A missing body, data or list yields an empty list, so a successful but empty reply
            // still replaces any earlier messages.
            val list = resp.body()?.data?.list ?: emptyList()
            withContext(Dispatchers.Main) {
                messages.value = list
                loading.value = false
            }
            // A failed mark-read call is only logged, because the messages are already shown and
            // loading is already false by this point.
            try {
                ApiClient.cexApi.markChatReadCall("Bearer $token").execute()
            } catch (e: Exception) {
                Log.e("CEX", "error in ChatPage.kt", e)
            }
        } else {
            withContext(Dispatchers.Main) {
                loading.value = false
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            loading.value = false
        }
    }
}

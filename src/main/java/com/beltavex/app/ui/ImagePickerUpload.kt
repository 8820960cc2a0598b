/*
 * Uploads a picked image and sends its URL as an "image" chat message. On success it replaces
 * local placeholders (id <= 0) with the server's message.
 */
package com.beltavex.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.beltavex.app.data.api.ChatMsg
import com.beltavex.app.data.api.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun imagePickerUpload(
    context: Context,
    uri: Uri,
    messages: MutableState<List<ChatMsg>>,
    showToast: (String) -> Unit,
    uploading: MutableState<Boolean>,
) {
    try {
        val token = TokenManager.token
        val imageUrl = uploadChatImage(context, uri, token)
        if (imageUrl != null) {
            val serverMsg = sendChatMessage(token, imageUrl, "image")
            if (serverMsg != null) {
                withContext(Dispatchers.Main) {
                    messages.value = messages.value.filter { it.id > 0 } + serverMsg
                }
            }
        }
    } catch (e: Exception) {
        // Any exception from the upload or the send ends in this toast.
        withContext(Dispatchers.Main) { showToast("Upload failed") }
    } finally {
        // Clears the flag on every path, including a null URL or a null server message, which
        // otherwise end silently.
        withContext(Dispatchers.Main) { uploading.value = false }
    }
}

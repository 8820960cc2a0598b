/*
 * Handles chat WebSocket events and keeps the Compose `connected` and `messages` states in step
 * with the socket. Opening starts a ping loop in `scope`, and incoming "message" frames are parsed
 * into ChatMsg and appended. On close or failure it clears `connected` and, after three seconds,
 * opens a new socket with the same client, request and the listener held in the shared ref. The
 * new socket is stored in `webSocketRef`, so whoever closes that state closes the current
 * connection.
 */
package com.beltavex.app.ui

import android.util.Log
import androidx.compose.runtime.MutableState
import com.beltavex.app.data.api.ChatMsg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import kotlin.jvm.internal.Ref

class ChatWebSocketListener(
    private val scope: CoroutineScope,
    private val connected: MutableState<Boolean>,
    private val messages: MutableState<List<ChatMsg>>,
    private val client: OkHttpClient,
    private val request: Request,
    private val listener: Ref.ObjectRef<WebSocketListener>,
    private val webSocketRef: MutableState<WebSocket?>,
) : WebSocketListener() {

    override fun onOpen(ws: WebSocket, response: Response) {
        connected.value = true
        // Keep-alive while the socket stays open
        scope.launch {
            // The loop stops after onClosed or onFailure sets `connected` to false, or when this
            // socket refuses the ping because it has closed or failed (a reconnect may have set
            // `connected` again meanwhile).
            while (connected.value) {
                delay(30_000)
                if (!ws.send("ping")) break
            }
        }
    }

    override fun onMessage(ws: WebSocket, text: String) {
        try {
            val json = JSONObject(text)
            if (json.optString("type") == "message") {
                // A frame without a message object is ignored.
                val msgObj = json.optJSONObject("message") ?: return
                // The opt getters give 0 or an empty string for missing fields, and message_type
                // defaults to "text".
                val msg = ChatMsg(
                    id = msgObj.optInt("id"),
                    conversation_id = msgObj.optInt("conversation_id"),
                    sender_type = msgObj.optString("sender_type"),
                    sender_id = msgObj.optInt("sender_id"),
                    content = msgObj.optString("content"),
                    message_type = msgObj.optString("message_type", "text"),
                    image_url = msgObj.optString("image_url"),
                    created_at = msgObj.optString("created_at"),
                )
                // Drop local placeholders (id <= 0) when a user message arrives
                if (msg.sender_type == "user") {
                    messages.value = messages.value.filter { it.id > 0 }
                }
                // Deduplicates by id, for example when the upload path has already added the
                // server message. With ids [5, -1] and user message 6 arriving, the list becomes
                // [5] and then [5, 6].
                if (messages.value.none { it.id == msg.id }) {
                    messages.value = messages.value + msg
                }
            }
        } catch (e: Exception) {
            // A malformed frame is logged and dropped, and the socket stays open.
            Log.e("CEX", "error in ChatPage.kt", e)
        }
    }

    override fun onClosed(ws: WebSocket, code: Int, reason: String) {
        connected.value = false
        scope.launch {
            delay(3_000)
            // Skips the reconnect if another connection opened during the delay.
            if (!connected.value) {
                // If the shared ref holds no listener, no new socket is opened.
                listener.element?.let { webSocketRef.value = client.newWebSocket(request, it) }
            }
        }
    }

    override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
        connected.value = false
        scope.launch {
            delay(3_000)
            // Uses the same delayed reconnect as onClosed.
            if (!connected.value) {
                listener.element?.let { webSocketRef.value = client.newWebSocket(request, it) }
            }
        }
    }
}

package com.beltavex.app.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

// Waits briefly and reopens the socket unless a connection came back meanwhile.
internal suspend fun reconnectAfterClosed(
    client: OkHttpClient,
    request: Request,
    listener: WebSocketListener,
    connected: MutableState<Boolean>,
    activeWs: MutableState<WebSocket>
) {
    delay(3_000)
    // Rechecking after the 3-second wait avoids opening a second socket when one reconnected
    // meanwhile.
    if (!connected.value) {
        activeWs.value = client.newWebSocket(request, listener)
    }
}

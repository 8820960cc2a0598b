/*
 * Sends a JSON ping every 30 seconds while connected and skips it otherwise; the loop ends only
 * when the calling coroutine is cancelled at delay.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

import okhttp3.WebSocket

internal suspend fun sendKeepAlivePings(
    ws: WebSocket,
    connected: MutableState<Boolean>
) {
    while (true) {
        delay(30_000)
        if (connected.value) {
            ws.send("""{"type":"ping"}""")
        }
    }
}

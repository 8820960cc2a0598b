/*
 * Closes the chat socket held in shared state with normal-closure code 1000 on dispose, and does
 * nothing when no socket is stored.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import okhttp3.WebSocket

class ChatWebSocketDisposable(

    private val webSocketRef: MutableState<WebSocket?>

) : DisposableEffectResult {

    override fun dispose() {

        webSocketRef.value?.close(1000, "navigate away")

    }

}

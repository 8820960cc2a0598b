/*
 * Runs a support chat screen that loads the history over REST, listens on a WebSocket for new
 * messages, and sends text and images. A text send first shows a local pending entry with a
 * negative id, then posts the message over REST. The pending entry is replaced by the server copy
 * from either the REST reply or the socket's new_message event, whichever arrives first. Every
 * path writes to one Compose list state, always assigning a new list and posting the update to the
 * main dispatcher or running on it. The socket opens once on first composition, reopens five
 * seconds after a failure, and is closed when the screen leaves composition.
 */
package com.beltavex.app.ui

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.ChatMsg
import com.beltavex.app.data.api.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import kotlinx.coroutines.CoroutineScope

/**
 * File-private colors: dividers and field border, the other side's bubble and avatar, the user's
 * accent for avatar, bubble, focused field and send button, and the online dot.
 */
private val CHAT_BORDER = Color(0xFFEBEBEB)
private val CHAT_BG2 = Color(0xFFF7F8FA)
private val CHAT_BG3 = Color(0xFFF0F0F0)
private val CHAT_BLUE = Color(0xFF185FA5)
private val CHAT_GREEN = Color(0xFF2E7D32)

@Composable
fun ChatPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Always replaced with a new list rather than changed in place, so Compose sees each change
    // and recomposes the LazyColumn.
    val messages = remember { mutableStateOf<List<ChatMsg>>(emptyList()) }
    val inputText = remember { mutableStateOf("") }
    val connected = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(true) }
    val uploading = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val kb = LocalSoftwareKeyboardController.current
    // Holds whichever socket is current, including one opened by a reconnect, so that dispose
    // closes the latest one.
    val wsRef = remember { mutableStateOf<WebSocket?>(null) }

    val context = LocalContext.current
    val imagePickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // Set before the coroutine starts so the picker button is disabled at once, which
            // allows one upload at a time.
            uploading.value = true
            scope.launch(Dispatchers.IO) {
                val token = TokenManager.token
                try {
                    // Two steps: the file is uploaded to get a URL, and that URL is then sent as
                    // the content of an "image" message. A null at either step ends the flow with
                    // no toast, while a thrown exception shows "Upload failed".
                    val url = uploadChatImage(context, uri, token)
                    if (url != null) {
                        val msg = sendChatMessage(token, url, "image")
                        if (msg != null) {
                            // The socket may already have appended this id, so any copy with the
                            // same id is dropped and the server copy goes to the end.
                            withContext(Dispatchers.Main) { messages.value = messages.value.filter { it.id != msg.id } + msg }
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { showToast("Upload failed") }
                } finally { uploading.value = false }
            }
        }
    }

    LaunchedEffect(Unit) {
        val token = TokenManager.token
        // With no token the screen closes itself, and neither history nor socket is started.
        if (token.isEmpty()) { onBack(); return@LaunchedEffect }

        // REST history
        scope.launch(Dispatchers.IO) { loadChatMessages(token, messages, loading) }

        // WebSocket
        val client = OkHttpClient()
        // Only the first "http" is replaced, so an https base becomes wss and an http base becomes
        // ws. The token travels as a query parameter.
        val url = "${ApiClient.BASE_URL.replaceFirst("http", "ws")}ws/chat?token=$token"
        val req = Request.Builder().url(url).build()
        // Declared lateinit so that onFailure, inside the object itself, can pass the same
        // listener to the reconnect.
        lateinit var listener: WebSocketListener
        listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { connected.value = true }
            // Called on an OkHttp thread, which is why the list update below is launched on the
            // main dispatcher.
            override fun onMessage(webSocket: WebSocket, text: String) {
                try {
                    val json = org.json.JSONObject(text)
                    if (json.optString("event") == "new_message") {
                        // Use rawData if available (has real int fields), else the event itself
                        val raw = json.optJSONObject("rawData")
                        // Fields are read from rawData when present and otherwise from the
                        // top-level event. A missing id or sender_id reads as 0, and a missing
                        // string reads as empty.
                        val payload = raw ?: json

                        val type = payload.optString("message_type", "text")
                        val msgId = payload.optInt("id", 0)
                        val senderId = payload.optInt("sender_id", 0)

                        val msg = ChatMsg(
                            id = msgId,
                            sender_id = senderId,
                            sender_type = payload.optString("sender_type", ""),
                            chat_user_id = payload.optInt("chat_user_id", 0),
                            content = payload.optString("content", ""),
                            message_type = type,
                            image_url = if (type == "image") payload.optString("image_url", payload.optString("content", "")) else "",
                            created_at = payload.optString("created_at", ""),
                        )
                        // Replace local pending message instead of duplicating
                        scope.launch(Dispatchers.Main) {
                            val existing = messages.value
                            // A local pending entry is recognised by its negative id plus the same
                            // sender_id and content; the first such entry is swapped for the server
                            // copy in place, otherwise the message is appended unless its id is
                            // already listed (the send's own reply may have put it there).
                            val idx = existing.indexOfFirst { it.id < 0 && it.sender_id == senderId && it.content == msg.content }
                            // Example: a pending entry with id -123456, sender 7 and text "hi" is
                            // replaced at the same index by server id 88, so the list size stays
                            // the same and the scroll effect does not fire.
                            if (idx >= 0) {
                                messages.value = existing.toMutableList().apply { set(idx, msg) }
                            } else if (existing.none { it.id == msgId }) {
                                messages.value = existing + msg
                            }
                        }
                    }
                } catch (_: Exception) {}
            }
            // A close started by the server is answered with code 1000, normal closure, so that
            // the close handshake completes.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { connected.value = false; webSocket.close(1000, null) }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { connected.value = false }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                connected.value = false
                // Reconnect after 5s
                scope.launch(Dispatchers.IO) {
                    delay(5000)
                    // The same request, and therefore the same token, is reused. The new socket is
                    // stored so the dispose step can close it.
                    wsRef.value = client.newWebSocket(req, listener)
                }
            }
        }
        wsRef.value = client.newWebSocket(req, listener)
    }

    // Keyed on Unit, so this runs once when the page leaves composition and closes the socket with
    // a normal closure.
    DisposableEffect(Unit) { onDispose { wsRef.value?.close(1000, null); wsRef.value = null } }
    // A send that failed: its pending bubble goes, its text returns to an empty input field.
    val onSendFailed = { pending: ChatMsg ->
        messages.value = messages.value.filter { it.id != pending.id }
        if (inputText.value.isBlank()) inputText.value = pending.content
        showToast(LanguageManager.t("chat_sendFailed"))
    }
    // Keyed on the list size, so appends scroll to the last item while in-place replacements and
    // removals of the same count do not.
    LaunchedEffect(messages.value.size) { if (messages.value.isNotEmpty()) listState.animateScrollToItem(messages.value.size - 1) }

    Column(modifier = Modifier.fillMaxSize().background(C_BG)) {
        // Header
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back", tint = C_TXT2) }
            Spacer(Modifier.width(8.dp))
            Column {
                Text(LanguageManager.t("chat.title"), color = C_TXT, fontSize = 16.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(6.dp).clip(RoundedCornerShape(3.dp)).background(if (connected.value) CHAT_GREEN else C_TXT3))
                    Spacer(Modifier.width(4.dp))
                    Text(if (connected.value) "Online" else "Connecting...", color = if (connected.value) CHAT_GREEN else C_TXT3, fontSize = 11.sp)
                }
            }
        }
        Divider(color = CHAT_BORDER, thickness = 0.5.dp)

        // Messages
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth().padding(vertical = 16.dp), state = listState, verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // While loading is set, the spinner hides any messages that have already arrived. The
            // empty-state text shows only once loading is false.
            if (loading.value) item { Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = C_TXT3, strokeWidth = 2.dp) } }
            else if (messages.value.isEmpty()) item { Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) { Text(LanguageManager.t("chat.noMessages"), color = C_TXT3, fontSize = 14.sp) } }
            else items(messages.value) { msg -> ChatBubbleItem(msg) }
        }

        Divider(color = CHAT_BORDER, thickness = 0.5.dp)

        // Input
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.Bottom) {
            // Opens the system content picker filtered to image MIME types. The result goes to the
            // launcher callback above.
            IconButton(onClick = { imagePickerLauncher.launch("image/*") }, enabled = !uploading.value) {
                if (uploading.value) { CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp) }
                else { Icon(Icons.Default.AddCircle, "Upload", modifier = Modifier.size(24.dp), tint = C_TXT2) }
            }
            Spacer(Modifier.width(4.dp))
            // The keyboard's Send action runs the same send path as the button. It has no blank
            // check of its own, and a blank or whitespace-only input simply returns inside
            // sendMessageViaREST.
            OutlinedTextField(
                value = inputText.value, onValueChange = { inputText.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Type a message...") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(onSend = {
                    sendMessageViaREST(inputText.value, scope, { msg -> messages.value = messages.value.filter { it.id > 0 && it.id != msg.id } + msg; if (msg.id < 0) inputText.value = "" }, onSendFailed)
                    kb?.hide()
                }),
                maxLines = 4,
                shape = RoundedCornerShape(8.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = CHAT_BLUE, unfocusedBorderColor = CHAT_BORDER),
            )
            Spacer(Modifier.width(8.dp))
            // The onSent callback runs twice per send: first with the pending copy, which clears
            // the input, then with the server copy. Both times it drops every entry with id <= 0
            // (and an earlier copy of the same id) before appending, so the server copy replaces
            // the pending one and a draft typed meanwhile stays.
            Button(
                onClick = {
                    sendMessageViaREST(inputText.value, scope, { msg -> messages.value = messages.value.filter { it.id > 0 && it.id != msg.id } + msg; if (msg.id < 0) inputText.value = "" }, onSendFailed)
                    kb?.hide()
                },
                enabled = inputText.value.isNotBlank(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CHAT_BLUE),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
            ) { Text("Send", fontSize = 14.sp) }
        }
    }
}

@Composable
private fun ChatBubbleItem(msg: ChatMsg) {
    // Any sender_type other than "user" is drawn as the other side, with an "A" avatar on the
    // left.
    val isUser = msg.sender_type == "user"
    // The avatar always comes first in the Row, so for the user it sits just left of the
    // right-aligned bubble.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Top) {
        Box(modifier = Modifier.size(32.dp).clip(RoundedCornerShape(16.dp)).background(if (isUser) CHAT_BLUE else CHAT_BG3), contentAlignment = Alignment.Center) {
            Text(if (isUser) "U" else "A", color = if (isUser) Color.White else C_TXT, fontSize = 13.sp)
        }
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.widthIn(max = 250.dp), horizontalAlignment = if (isUser) Alignment.End else Alignment.Start) {
            if (msg.message_type == "image") {
                val imgUrl = if (msg.image_url.isNotEmpty()) msg.image_url else msg.content
                // Relative paths are joined to the base URL after its trailing slash is trimmed.
                // Example: "/img/a.jpg" becomes the base host followed by "/img/a.jpg".
                val fullUrl = if (imgUrl.startsWith("http")) imgUrl else ApiClient.BASE_URL.trimEnd('/') + imgUrl
                AsyncImage(
                    model = fullUrl,
                    contentDescription = "Image",
                    modifier = Modifier
                        .sizeIn(maxWidth = 200.dp, maxHeight = 200.dp)
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.FillWidth,
                )
            } else {
                Text(msg.content, modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(if (isUser) CHAT_BLUE else CHAT_BG2).padding(horizontal = 14.dp, vertical = 8.dp),
                    color = if (isUser) Color.White else C_TXT, fontSize = 14.sp)
            }
            Text(formatTime(msg.created_at), color = C_TXT3, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/**
 * Must be called on the main thread, because the first onSent runs synchronously there. onSent
 * then runs at most once more, with the server copy. onFailed runs instead of that second call
 * when the request fails.
 */
private fun sendMessageViaREST(text: String, scope: CoroutineScope, onSent: (ChatMsg) -> Unit, onFailed: (ChatMsg) -> Unit) {
    val trimmed = text.trim()
    if (trimmed.isEmpty()) return

    val token = TokenManager.token

    // Show immediately as pending
    val pendingId = -(System.currentTimeMillis() % 1000000).toInt()
    // Uses the same pattern that formatTime parses, in the device's time zone, so the pending
    // bubble shows the current time.
    val now = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(java.util.Date())
    val pendingMsg = ChatMsg(
        id = pendingId,
        sender_id = TokenManager.userId.toInt(),
        sender_type = "user",
        chat_user_id = 0,
        content = trimmed,
        message_type = "text",
        image_url = "",
        created_at = now,
    )
    onSent(pendingMsg)

    // Send via REST
    scope.launch(Dispatchers.IO) {
        try {
            val resp = ApiClient.cexApi.sendChatMessageCall(
                "Bearer $token", mapOf("content" to trimmed, "message_type" to "text")
            ).execute()
            // Success requires both an HTTP 2xx and a body code of 0. A non-2xx status, another
            // code or missing data all fall through to onFailed below.
            if (resp.isSuccessful && resp.body()?.code == 0) {
                resp.body()?.data?.let { msg ->
                    withContext(Dispatchers.Main) {
                        // Replace the pending message with the server's copy
                        onSent(msg)
                    }
                    // Returning here skips the failure callback, so each send ends in exactly one
                    // of onSent(server copy) or onFailed.
                    return@launch
                }
            }
        } catch (e: Exception) {
            Log.e("CEX", "error in ChatPage.kt", e)
        }
        // Also reached after an exception, which is logged first. The pending bubble is removed
        // and its text restored by the caller's handler.
        withContext(Dispatchers.Main) { onFailed(pendingMsg) }
    }
}

internal suspend fun uploadChatImage(context: Context, uri: Uri, token: String): String? {
    // A URI the resolver cannot open gives null, which the caller treats as a silent failure.
    val input = context.contentResolver.openInputStream(uri) ?: return null
    // The whole file is read into memory before sending.
    val bytes = input.use { it.readBytes() }
    val client = okhttp3.OkHttpClient()
    val boundary = "Boundary-${System.currentTimeMillis()}"
    val body = okhttp3.MultipartBody.Builder(boundary).setType(okhttp3.MultipartBody.FORM)
        .addFormDataPart("file", "chat.jpg", bytes.toRequestBody("image/jpeg".toMediaType())).build()
    val req = okhttp3.Request.Builder().url("${ApiClient.BASE_URL}api/v1/chat/upload")
        .header("Authorization", "Bearer $token").post(body).build()
    // A blocking call, which is why the caller runs this on Dispatchers.IO. Network exceptions
    // propagate to that caller's catch.
    val resp = client.newCall(req).execute()
    // A missing body parses as "{}". Its code reads as the default 0, but without a data object
    // the result is still null.
    val json = org.json.JSONObject(resp.body?.string() ?: "{}")
    return if (json.optInt("code") == 0) json.optJSONObject("data")?.optString("url") else null
}

internal suspend fun sendChatMessage(token: String, content: String, messageType: String): ChatMsg? {
    return try {
        val resp = ApiClient.cexApi.sendChatMessageCall(
            "Bearer $token", mapOf("content" to content, "message_type" to messageType)
        ).execute()
        // Returns the server's message only for a 2xx response with code 0. Every other outcome,
        // including any exception, gives null.
        if (resp.isSuccessful && resp.body()?.code == 0) resp.body()?.data else null
    } catch (_: Exception) { null }
}

/**
 * Parses in the device's time zone, and text after the seconds is not read. A timestamp from today
 * shows as hour and minute, any other shows month/day with time, and empty or unparseable input
 * shows nothing.
 */
private fun formatTime(ts: String): String {
    if (ts.isEmpty()) return ""
    return try {
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        val d = sdf.parse(ts) ?: return ""
        val now = java.util.Date()
        val todaySdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
        // "Today" means the same calendar day in the local time zone, compared as formatted
        // year-month-day strings.
        if (todaySdf.format(d) == todaySdf.format(now))
            java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(d)
        else
            java.text.SimpleDateFormat("M/d HH:mm", java.util.Locale.US).format(d)
    } catch (_: Exception) { "" }
}

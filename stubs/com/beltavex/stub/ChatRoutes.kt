// Stand-in for the exchange backend (not the real server): support chat per user, image upload, WebSocket push (ws/chat?token=...).
package com.beltavex.stub

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import java.util.concurrent.ConcurrentHashMap

object ChatRoutes : Area {
    /** A chat message (the app's ChatMsg fields; uid is not sent). */
    class Msg(val id: Long, @Transient val uid: Long, val sender_id: Long, val sender_type: String, val chat_user_id: Long, val conversation_id: Long,
              val content: String, val message_type: String, val image_url: String, val created_at: String, var is_read: Boolean)
    val messages = mutableListOf<Msg>()
    /** Open sockets per user id. */
    val sockets = ConcurrentHashMap<Long, MutableSet<WebSocket>>()

    override fun reset() {
        messages.clear()
        Db.seed.arr("users").forEach { j -> j.arr("chat").forEach { m ->
            add(j.num("id").toLong(), m.str("sender_type"), m.str("content"), "text", System.currentTimeMillis() - (m.num("minutes_ago") * 60_000).toLong(), true)
        } }
    }

    private fun add(uid: Long, sender: String, content: String, type: String, at: Long = System.currentTimeMillis(), read: Boolean = false) =
        Msg(Db.nextId(), uid, if (sender == "user") uid else 0, sender, uid, uid, content, type, if (type == "image") content else "", Db.now(at), read).also { messages += it }

    /** Stores a message in the user's chat and pushes it on the user's sockets (the user's own ones too). */
    fun post(uid: Long, sender: String, content: String, type: String): Msg {
        val m = add(uid, sender, content, type)
        // one frame for both readers: ChatPage (event/rawData) and ChatWebSocketListener (type/message)
        val frame = gson.toJson(mapOf("event" to "new_message", "rawData" to m, "type" to "message", "message" to m))
        sockets[uid]?.forEach { it.send(frame) }
        return m
    }

    private fun listener(uid: Long) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) { sockets.getOrPut(uid) { ConcurrentHashMap.newKeySet() }.add(webSocket) }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { sockets[uid]?.remove(webSocket); webSocket.close(1000, null) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { sockets[uid]?.remove(webSocket) }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets[uid]?.remove(webSocket) }
    }

    override fun register() {
        Router.get("api/v1/chat/messages") { r ->
            val u = r.me(); val l = messages.filter { it.uid == u.id }
            mapOf("list" to l.takeLast(r.q("size")?.toIntOrNull() ?: 50), "total" to l.size, "unread" to l.count { !it.is_read && it.sender_type != "user" })
        }
        Router.post("api/v1/chat/send") { r ->
            val u = r.me(); val content = r.s("content").trim(); val type = r.s("message_type").ifEmpty { "text" }
            if (content.isEmpty()) fail(1, "empty message")
            if (type != "text" && type != "image") fail(1, "unknown message type")
            post(u.id, "user", content, type)
        }
        Router.post("api/v1/chat/read") { r ->
            val u = r.me(); val l = messages.filter { it.uid == u.id && !it.is_read && it.sender_type != "user" }
            l.forEach { it.is_read = true }
            mapOf("read" to l.size)
        }
        Router.post("api/v1/chat/upload") { r ->
            r.me()
            val p = r.parts.firstOrNull { it.name == "file" } ?: r.parts.firstOrNull() ?: fail(1, "no file")
            if (!p.type.startsWith("image/")) fail(1, "only images can be sent")
            mapOf("url" to Db.saveImage(p))
        }
        Router.get("ws/chat") { r -> r.user?.let { MockResponse().withWebSocketUpgrade(listener(it.id)) } ?: MockResponse().setResponseCode(401) }
    }
}

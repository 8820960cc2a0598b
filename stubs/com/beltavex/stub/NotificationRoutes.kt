// Stand-in for the exchange backend (not the real server): notifications per user, made by the stand-in's own events (areas call add()).
package com.beltavex.stub

object NotificationRoutes : Area {
    class Note(val id: Long, val user_id: Long, val type: String, val title: String, val content: String, var is_read: Boolean, val created_at: String)
    val notes = mutableListOf<Note>()
    override fun reset() { notes.clear() }

    fun add(uid: Long, type: String, title: String, content: String) { notes += Note(Db.nextId(), uid, type, title, content, false, Db.now()) }

    override fun register() {
        // data: the caller's list, newest first (the app reads it as List<Notification>)
        Router.get("api/v1/notifications") { r ->
            val u = r.me(); val page = r.q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1; val limit = r.q("limit")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
            notes.filter { it.user_id == u.id }.reversed().drop((page - 1) * limit).take(limit)
        }
        // MarkReadRequest: {ids:[..]} or {all:true}
        Router.post("api/v1/notifications/read") { r ->
            val u = r.me(); val all = r.s("all") == "true"; val ids = r.body["ids"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong } ?: emptyList()
            val l = notes.filter { it.user_id == u.id && !it.is_read && (all || it.id in ids) }
            l.forEach { it.is_read = true }
            mapOf("read" to l.size)
        }
    }
}

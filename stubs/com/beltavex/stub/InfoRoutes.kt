// Stand-in for the exchange backend (not the real server): promotions and help articles from stubs/seed-info.json; notifications per user,
// made by the stand-in's own events (areas call InfoRoutes.notify); support tickets per user, printed as the support desk receives them.
package com.beltavex.stub

import com.google.gson.JsonObject

object InfoRoutes : Area {
    class Note(val id: Long, val user_id: Long, val type: String, val title: String, val content: String, var is_read: Boolean, val created_at: String)
    class Ticket(val id: Long, val uid: Long?, val subject: String, val content: String, val contact: String, val created_at: String)
    val notes = mutableListOf<Note>(); val tickets = mutableListOf<Ticket>()
    private var promos = listOf<Map<String, Any>>(); private var articles = listOf<JsonObject>()

    override fun reset() {
        notes.clear(); tickets.clear()
        val s = Seed.file("seed-info.json"); val now = System.currentTimeMillis()
        fun at(days: Double) = now + (days * 86_400_000).toLong()
        promos = s.arr("promotions").map { p -> mapOf("id" to p.num("id").toInt(), "title" to p.str("title"), "description" to p.str("description"), "image_url" to "",
            "link_url" to p.str("link_url"), "start_date" to Db.now(at(p.num("start_days"))), "end_date" to Db.now(at(p.num("end_days"))),
            "status" to if (at(p.num("end_days")) < now) "ended" else "active", "created_at" to Db.now(at(p.num("start_days") - 1))) }
        articles = s.arr("articles").map { a -> a.deepCopy().also { it.addProperty("created_at", Db.now(at(a.num("days")))); it.remove("days") } }
    }

    /** A notification for user [uid], e.g. after a transfer. */
    fun notify(uid: Long, title: String, content: String, type: String = "system") { notes += Note(Db.nextId(), uid, type, title, content, false, Db.now()) }

    override fun register() {
        Router.get("api/v1/promotions/active") { promos }
        Router.get("api/v1/promotions/{id}") { r -> promos.find { "${it["id"]}" == r.p("id") } ?: fail(1, "promotion not found") }
        Router.get("api/v1/articles") { articles.map { a -> a.deepCopy().also { it.remove("content") } } }
        Router.get("api/v1/article/{id}") { r -> articles.find { it.str("id") == r.p("id") } ?: fail(1, "article not found") }
        // the caller's notifications, newest first (the app reads a List<Notification>)
        Router.get("api/v1/notifications") { r ->
            val u = r.me(); val page = r.q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1; val limit = r.q("limit")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
            notes.filter { it.user_id == u.id }.reversed().drop((page - 1) * limit).take(limit)
        }
        Router.get("api/v1/notifications/unread") { r -> val u = r.me(); mapOf("count" to notes.count { it.user_id == u.id && !it.is_read }) }
        // MarkReadRequest: {ids:[..]} or {all:true}
        Router.post("api/v1/notifications/read") { r ->
            val u = r.me(); val all = r.s("all") == "true"; val ids = r.body["ids"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong } ?: emptyList()
            val l = notes.filter { it.user_id == u.id && !it.is_read && (all || it.id in ids) }
            l.forEach { it.is_read = true }; mapOf("read" to l.size)
        }
        Router.post("api/v1/support/ticket") { r ->
            val t = Ticket(Db.nextId(), r.user?.id, r.s("subject").trim(), r.s("content").trim(), r.s("contact").trim(), Db.now())
            if (t.subject.isEmpty() || t.content.isEmpty() || t.contact.isEmpty()) fail(1, "subject, content and contact are required")
            tickets += t
            println("[stub] support ticket #${t.id} from ${r.user?.email ?: "guest"} <${t.contact}>: ${t.subject}\n${t.content}"); null
        }
    }
}

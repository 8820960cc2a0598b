// Stand-in for the exchange backend (not the real server): promotions and help articles from stubs/seed-info.json; support tickets per user,
// printed as the support desk receives them (notifications: NotificationRoutes).
package com.beltavex.stub

import com.google.gson.JsonObject

object InfoRoutes : Area {
    class Ticket(val id: Long, val uid: Long?, val subject: String, val content: String, val contact: String, val created_at: String)
    val tickets = mutableListOf<Ticket>()
    private var promos = listOf<Map<String, Any>>(); private var articles = listOf<JsonObject>()

    override fun reset() {
        tickets.clear()
        val s = Seed.file("seed-info.json"); val now = System.currentTimeMillis()
        fun at(days: Double) = now + (days * 86_400_000).toLong()
        promos = s.arr("promotions").map { p -> mapOf("id" to p.num("id").toInt(), "title" to p.str("title"), "description" to p.str("description"), "image_url" to "",
            "link_url" to p.str("link_url"), "start_date" to Db.now(at(p.num("start_days"))), "end_date" to Db.now(at(p.num("end_days"))),
            "status" to if (at(p.num("end_days")) < now) "ended" else "active", "created_at" to Db.now(at(p.num("start_days") - 1))) }
        articles = s.arr("articles").map { a -> a.deepCopy().also { it.addProperty("created_at", Db.now(at(a.num("days")))); it.remove("days") } }
    }

    override fun register() {
        Router.get("api/v1/promotions/active") { promos }
        Router.get("api/v1/promotions/{id}") { r -> promos.find { "${it["id"]}" == r.p("id") } ?: fail(1, "promotion not found") }
        Router.get("api/v1/articles") { articles.map { a -> a.deepCopy().also { it.remove("content") } } }
        Router.get("api/v1/article/{id}") { r -> articles.find { it.str("id") == r.p("id") } ?: fail(1, "article not found") }
        Router.post("api/v1/support/ticket") { r ->
            val t = Ticket(Db.nextId(), r.user?.id, r.s("subject").trim(), r.s("content").trim(), r.s("contact").trim(), Db.now())
            if (t.subject.isEmpty() || t.content.isEmpty() || t.contact.isEmpty()) fail(1, "subject, content and contact are required")
            tickets += t
            println("[stub] support ticket #${t.id} from ${r.user?.email ?: "guest"} <${t.contact}>: ${t.subject}\n${t.content}"); null
        }
    }
}

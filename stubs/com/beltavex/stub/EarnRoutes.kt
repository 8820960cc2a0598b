// Stand-in for the exchange backend (not the real server): earn products (stubs/seed-earn.json), positions earning interest by APY and time held.
package com.beltavex.stub

import com.google.gson.JsonObject

object EarnRoutes : Area {
    private const val DAY = 86_400_000L
    class Product(val j: JsonObject) {
        val id = j.num("id").toInt(); val name = j.str("name"); val coin = j.str("coin"); val days = j.num("period_days").toInt()
        var subscribed = j.num("total_subscribed"); val cap = j.num("total_cap")
        val rate get() = (j.num("apy") + j.num("apy_reward")) / 100
        fun json() = j.deepCopy().apply { addProperty("total_subscribed", fmt(subscribed)); addProperty("status", if (cap > 0 && subscribed >= cap) 0 else 1) }
    }
    class Pos(val id: Long, val uid: Long, val p: Product, val principal: Double, val at: Long) {
        var claimed = 0.0; var open = true
        val expire get() = if (p.days > 0) at + p.days * DAY else Long.MAX_VALUE
        // a fixed product stops earning at expiry
        fun accrued() = principal * p.rate * (minOf(System.currentTimeMillis(), expire) - at) / (365.0 * DAY)
        fun json() = mapOf("id" to id, "product_id" to p.id, "product_name" to p.name, "coin" to p.coin, "principal" to fmt(principal),
            "interest_claimed" to fmt(claimed), "claimable" to fmt(accrued() - claimed),
            "type" to p.j.str("type"), "apy" to p.j.num("apy"), "period_days" to p.days,
            "subscribe_at" to Db.now(at), "expire_at" to if (p.days > 0) Db.now(expire) else "")
    }
    class Hist(val id: Long, @Transient val uid: Long, val position_id: Long, val product_name: String, val coin: String, val amount: String,
               val type: String, val created_at: String) { val status = "completed" }
    val products = mutableListOf<Product>(); val positions = mutableListOf<Pos>(); val history = mutableListOf<Hist>()

    private fun hist(x: Pos, type: String, amt: Double) {
        history += Hist(Db.nextId(), x.uid, x.id, x.p.name, x.p.coin, fmt(amt), type, Db.now())
    }

    override fun reset() {
        products.clear(); positions.clear(); history.clear()
        val s = Seed.file("seed-earn.json")
        s.arr("products").forEach { products += Product(it) }
        s.arr("positions").forEach { j ->
            positions += Pos(Db.nextId(), j.num("user_id").toLong(), prod(j.str("product_id")), j.num("principal"),
                System.currentTimeMillis() - (j.num("days_ago") * DAY).toLong())
        }
    }

    private fun prod(id: String) = products.find { it.id.toString() == id } ?: fail(1, "product not found")
    private fun mine(r: Req) = r.me().let { u -> positions.filter { it.uid == u.id } }
    private fun pos(r: Req) = mine(r).find { it.open && it.id.toString() == r.s("position_id") } ?: fail(1, "position not found")
    // pays the interest not yet claimed to spot
    private fun claim(x: Pos): Double {
        val due = x.accrued() - x.claimed
        if (due > 1e-12) { Db.change(x.uid, "spot", x.p.coin, due, "earn_interest", x.p.name); x.claimed += due; hist(x, "claim", due) }
        return due
    }

    override fun register() {
        Router.get("api/v1/earn/summary") { r ->
            val all = mine(r); val open = all.filter { it.open }
            fun v(l: List<Pos>, f: (Pos) -> Double) = usd(l.sumOf { f(it) * Db.price(it.p.coin) })
            mapOf("earn_assets" to v(open) { it.principal }, "accrued_interest" to v(open) { it.accrued() - it.claimed },
                "total_claimed" to v(all) { it.claimed }, "yesterday_yield" to v(open) { it.principal * it.p.rate / 365 }, "position_count" to open.size)
        }
        Router.get("api/v1/earn/products") { r -> val c = r.s("category"); products.filter { c.isEmpty() || it.j.str("category") == c }.map { it.json() } }
        Router.get("api/v1/earn/products/{id}") { r ->
            val p = prod(r.p("id"))
            mapOf("product" to p.json(), "position" to r.user?.let { u -> positions.lastOrNull { it.open && it.uid == u.id && it.p == p }?.json() })
        }
        Router.get("api/v1/earn/positions") { r -> mine(r).filter { it.open }.reversed().map { it.json() } }
        Router.post("api/v1/earn/subscribe") { r ->
            val u = r.me(); val amt = r.d("amount") ?: 0.0
            val p = prod(r.s("product_id"))
            if (amt <= 0 || amt < p.j.num("min_amount")) fail(1, "below the minimum amount ${p.j.str("min_amount")}")
            if (p.subscribed + amt > p.cap) fail(1, "sold out")
            Db.change(u.id, "spot", p.coin, -amt, "earn_subscribe", p.name)
            Db.change(u.id, "earn", p.coin, amt, "earn_subscribe", p.name)
            p.subscribed += amt
            val x = Pos(Db.nextId(), u.id, p, amt, System.currentTimeMillis()).also { positions += it }
            hist(x, "subscribe", amt)
            mapOf("amount" to fmt(amt), "coin" to p.coin, "position_id" to x.id, "status" to "active")
        }
        Router.post("api/v1/earn/redeem") { r ->
            val x = pos(r)
            if (x.p.days > 0 && System.currentTimeMillis() < x.expire) fail(1, "redeemable at expiry ${Db.now(x.expire)}")
            claim(x)
            Db.change(x.uid, "earn", x.p.coin, -x.principal, "earn_redeem", x.p.name)
            Db.change(x.uid, "spot", x.p.coin, x.principal, "earn_redeem", x.p.name)
            x.open = false; x.p.subscribed -= x.principal; hist(x, "redeem", x.principal); null
        }
        Router.post("api/v1/earn/claim-v2") { r -> if (claim(pos(r)) <= 1e-12) fail(1, "nothing to claim"); null }
        Router.get("api/v1/earn/history") { r ->
            val u = r.me(); val l = history.filter { it.uid == u.id }.reversed()
            mapOf("list" to l.take(r.q("page_size")?.toIntOrNull() ?: 50), "total" to l.size)
        }
    }
}

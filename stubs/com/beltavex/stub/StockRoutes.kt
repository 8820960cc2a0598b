// Stand-in for the exchange backend (not the real server): US stocks. Tickers, companies and daily closes come from
// stubs/seed-stock.json; per user: a stock account (status), its USDT cash (Db account "stock"), positions, orders, watchlist.
// Approval rule: the seed's "accounts" are open (or rejected) from the start; an application is pending and is approved
// once "review_seconds" (seed) have passed since it was made, at the next call that reads the status.
package com.beltavex.stub

import com.google.gson.JsonObject
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale

object StockRoutes : Area {
    class Pos(var qty: Double = 0.0, var frozen: Double = 0.0, var cost: Double = 0.0)
    class Order(val id: Long, val uid: Long, val symbol: String, val side: String, val type: String, val qty: Double, val price: Double, var status: String = "pending", val at: String = Db.now())
    lateinit var seed: JsonObject
    val status = mutableMapOf<Long, String>()
    private val appliedAt = mutableMapOf<Long, Long>()
    val positions = mutableMapOf<Long, LinkedHashMap<String, Pos>>()
    val orders = mutableListOf<Order>()
    val watch = mutableMapOf<Long, LinkedHashSet<String>>()

    override fun reset() {
        seed = Seed.file("seed-stock.json"); status.clear(); appliedAt.clear(); positions.clear(); orders.clear(); watch.clear()
        seed.getAsJsonObject("accounts").entrySet().forEach { (email, st) -> Db.users.find { it.email == email }?.let { status[it.id] = st.asString } }
    }

    fun status(u: User): String {
        if (status[u.id] == "pending" && System.currentTimeMillis() - (appliedAt[u.id] ?: 0) >= seed.num("review_seconds") * 1000) status[u.id] = "approved"
        return status[u.id] ?: "none"
    }
    private fun holder(r: Req) = r.me().also { if (status(it) != "approved") fail(1, "stock account not open") }
    private fun stock(sym: String?) = seed.arr("stocks").find { it.str("symbol") == sym?.uppercase() } ?: fail(1, "unknown symbol")
    fun pos(uid: Long) = positions.getOrPut(uid) { linkedMapOf() }
    private fun pct(a: Double, b: Double) = usd(if (b > 0) a / b * 100 else 0.0)

    /** US session by New York time (weekends closed, holidays not kept). */
    fun session(): String {
        val ny = ZonedDateTime.now(ZoneId.of("America/New_York")); val m = ny.hour * 60 + ny.minute
        return if (ny.dayOfWeek.value >= 6) "closed" else when (m) { in 240 until 570 -> "premarket"; in 570 until 960 -> "regular"; in 960 until 1200 -> "afterhours"; else -> "closed" }
    }

    fun ticker(s: JsonObject): Map<String, String> {
        val p = s.num("price"); val prev = s.num("prev_close")
        return mapOf("symbol" to s.str("symbol"), "name" to s.str("name"), "exchange" to s.str("exchange"), "sector" to s.str("sector"), "price" to usd(p),
            "change" to "%+.2f%%".format(Locale.US, (p - prev) / prev * 100), "change_amt" to "%+.2f".format(Locale.US, p - prev),
            "high" to usd(s.num("high")), "low" to usd(s.num("low")), "open" to usd(s.num("open")), "prev_close" to usd(prev), "volume" to fmt(s.num("volume")), "market_status" to session())
    }

    fun summary(u: User): Map<String, String> {
        val b = Db.bal(u.id, "stock", "USDT"); val ps = pos(u.id).filter { it.value.qty > 0 }
        val mv = ps.entries.sumOf { (s, p) -> p.qty * stock(s).num("price") }; val cost = ps.values.sumOf { it.cost }
        return mapOf("total_equity" to usd(b.available + b.frozen + mv), "available_usd" to usd(b.available), "frozen_usd" to usd(b.frozen), "unsettled_usd" to usd(0.0),
            "total_market_value" to usd(mv), "total_cost" to usd(cost), "total_unrealized_pnl" to usd(mv - cost), "total_unrealized_pct" to pct(mv - cost, cost),
            "today_pnl" to usd(ps.entries.sumOf { (s, p) -> p.qty * (stock(s).num("price") - stock(s).num("prev_close")) }))
    }

    private fun orderJson(o: Order) = mapOf("id" to o.id, "order_id" to o.id.toString(), "symbol" to o.symbol, "side" to o.side, "type" to o.type, "quantity" to fmt(o.qty),
        "price" to usd(o.price), "filled_qty" to fmt(if (o.status == "filled") o.qty else 0.0), "avg_fill_price" to if (o.status == "filled") usd(o.price) else "", "fee" to "0",
        "status" to o.status, "created_at" to o.at)

    /** Fills [o] at its price: cash for shares (buy) or shares for cash (sell). */
    private fun fill(o: Order, p: Pos) {
        val amt = o.qty * o.price
        if (o.side == "buy") { Db.change(o.uid, "stock", "USDT", -amt, "stock_buy", o.symbol); p.qty += o.qty; p.cost += amt }
        else {
            if (p.qty - p.frozen < o.qty - 1e-9) fail(1, "not enough shares")
            Db.change(o.uid, "stock", "USDT", amt, "stock_sell", o.symbol); p.cost -= p.cost / p.qty * o.qty; p.qty -= o.qty
        }
        o.status = "filled"
    }

    private fun transfer(r: Req, from: String, to: String, type: String): Map<String, String> {
        val u = holder(r); val amt = r.d("amount") ?: 0.0
        if (amt <= 0) fail(1, "invalid amount")
        Db.change(u.id, from, "USDT", -amt, type, "$from → $to"); Db.change(u.id, to, "USDT", amt, type, "$from → $to")
        return summary(u)
    }

    override fun register() {
        Router.get("api/v1/stock/market-status") { mapOf("status" to session()) }
        Router.get("api/v1/stock/tickers") { seed.arr("stocks").map(::ticker) }
        Router.get("api/v1/stock/ticker") { r -> ticker(stock(r.q("symbol"))) }
        Router.get("api/v1/stock/klines") { r ->
            // One bar per seeded close, a day apart, opening at the close before it.
            val s = stock(r.q("symbol")); val c = s.getAsJsonArray("closes").map { it.asDouble }; val day = 86_400_000L; val t0 = System.currentTimeMillis() / day * day
            c.indices.map { i -> val o = if (i == 0) c[0] else c[i - 1]
                mapOf("t" to t0 - (c.size - 1 - i) * day, "o" to usd(o), "h" to usd(maxOf(o, c[i]) * 1.004), "l" to usd(minOf(o, c[i]) * 0.996), "c" to usd(c[i]), "v" to fmt(s.num("volume") / c.size)) }
        }
        Router.get("api/v1/stock/company") { r -> val s = stock(r.q("symbol")); ticker(s) + mapOf("industry" to s.str("industry"), "market_cap" to s.num("market_cap").toLong(), "currency" to "USD", "logo_url" to "") }
        Router.get("api/v1/stock/status") { r -> mapOf("status" to status(r.me())) }
        Router.post("api/v1/stock/apply") { r ->
            val u = r.me()
            when (status(u)) { "pending" -> fail(1, "application under review"); "approved" -> fail(1, "stock account already open") }
            status[u.id] = "pending"; appliedAt[u.id] = System.currentTimeMillis(); mapOf("status" to "pending")
        }
        Router.get("api/v1/stock/account/summary") { r -> summary(holder(r)) }
        Router.post("api/v1/stock/transfer/in") { r -> transfer(r, "spot", "stock", "stock_transfer_in") }
        Router.post("api/v1/stock/transfer/out") { r -> transfer(r, "stock", "spot", "stock_transfer_out") }
        Router.get("api/v1/stock/positions") { r ->
            val u = holder(r); val sm = summary(u)
            val l = pos(u.id).filter { it.value.qty > 0 }.entries.mapIndexed { i, (sym, p) ->
                val t = stock(sym); val px = t.num("price"); val mv = p.qty * px
                mapOf("id" to i + 1, "symbol" to sym, "quantity" to fmt(p.qty), "available_qty" to fmt(p.qty - p.frozen), "frozen_qty" to fmt(p.frozen), "avg_cost" to usd(p.cost / p.qty),
                    "total_cost" to usd(p.cost), "current_price" to usd(px), "change" to ticker(t)["change"], "unrealized_pnl" to usd(mv - p.cost), "unrealized_pct" to pct(mv - p.cost, p.cost), "market_value" to usd(mv))
            }
            mapOf("positions" to l) + sm.filterKeys { it in setOf("total_market_value", "total_cost", "total_unrealized_pnl", "total_unrealized_pct") }
        }
        Router.get("api/v1/stock/orders") { r -> val u = holder(r); orders.filter { it.uid == u.id && (r.q("status") ?: it.status) == it.status }.reversed().map(::orderJson) }
        Router.post("api/v1/stock/order") { r ->
            // Market orders fill at once at the ticker price; limit orders hold their cash (buy) or shares (sell) until cancelled.
            val u = holder(r); val s = stock(r.s("symbol")); val side = r.s("side"); val type = r.s("type").ifEmpty { "market" }; val q = r.d("quantity") ?: 0.0
            if (side != "buy" && side != "sell") fail(1, "invalid side")
            if (type != "market" && type != "limit") fail(1, "unsupported order type")
            if (q <= 0 || q != Math.floor(q)) fail(1, "quantity must be whole shares")
            val px = if (type == "market") s.num("price") else r.d("price")?.takeIf { it > 0 } ?: fail(1, "invalid price")
            val o = Order(Db.nextId(), u.id, s.str("symbol"), side, type, q, px); val p = pos(u.id).getOrPut(o.symbol) { Pos() }
            if (type == "market") fill(o, p)
            else if (side == "buy") { val b = Db.bal(u.id, "stock", "USDT"); if (b.available < q * px - 1e-9) fail(1, "insufficient balance"); b.available -= q * px; b.frozen += q * px }
            else { if (p.qty - p.frozen < q - 1e-9) fail(1, "not enough shares"); p.frozen += q }
            orders += o; orderJson(o)
        }
        Router.delete("api/v1/stock/order/{id}") { r ->
            val u = r.me(); val o = orders.find { it.uid == u.id && it.id.toString() == r.p("id") } ?: fail(1, "order not found")
            if (o.status != "pending") fail(1, "order is not open")
            if (o.side == "buy") Db.bal(u.id, "stock", "USDT").apply { frozen -= o.qty * o.price; available += o.qty * o.price } else pos(u.id).getValue(o.symbol).frozen -= o.qty
            o.status = "cancelled"; orderJson(o)
        }
        Router.get("api/v1/stock/watchlist") { r -> watch[r.me().id].orEmpty().map { ticker(stock(it)) } }
        Router.post("api/v1/stock/watchlist") { r -> val u = r.me(); val s = stock(r.s("symbol")).str("symbol"); watch.getOrPut(u.id) { linkedSetOf() } += s; mapOf("symbol" to s) }
        Router.delete("api/v1/stock/watchlist/{symbol}") { r -> watch[r.me().id]?.remove(r.p("symbol").uppercase()); mapOf("symbol" to r.p("symbol").uppercase()) }
        Router.get("api/v1/stock/watchlist/check") { r -> mapOf("is_favorite" to (watch[r.me().id]?.contains(r.q("symbol")?.uppercase()) == true)) }
    }
}

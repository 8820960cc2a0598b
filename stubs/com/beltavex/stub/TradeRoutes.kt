// Stand-in for the exchange backend (not the real server): order book and klines around the ticker price, spot and contract
// orders (limit orders freeze funds until cancelled, market orders fill at the ticker price), positions, swap, binary options.
package com.beltavex.stub

import com.google.gson.JsonObject
import kotlin.math.max

object TradeRoutes : Area {
    class Order(val id: Long, val uid: Long, val symbol: String, val side: String, val type: String, val price: Double, val qty: Double,
                val account: String, val coin: String, val held: Double, val lev: Int, val at: Long = System.currentTimeMillis())
    class Fill(val id: Long, val uid: Long, val symbol: String, val side: String, val price: Double, val qty: Double, val account: String, val at: Long = System.currentTimeMillis())
    class Pos(val id: Long, val uid: Long, val symbol: String, val side: String, var qty: Double, var entry: Double, var lev: Int, var margin: Double, var tp: Double = 0.0, var sl: Double = 0.0)
    class Opt(val id: Long, val uid: Long, val symbol: String, val dir: String, val amount: Double, val entry: Double, val expiry: Long, var settled: Boolean = false, var won: Boolean = false)
    val orders = mutableListOf<Order>(); val fills = mutableListOf<Fill>(); val positions = mutableListOf<Pos>(); val options = mutableListOf<Opt>()
    private lateinit var cfg: JsonObject

    override fun reset() { orders.clear(); fills.clear(); positions.clear(); options.clear(); cfg = Seed.file("seed-trade.json") }

    fun ticker(s: String) = Db.tickers.find { it.symbol == s.replace("-", "").uppercase() } ?: fail(1, "unknown symbol")
    private fun payout() = cfg.num("option_payout")

    /** Fills at [px]: spot moves quote and base, contract opens or adds to the position of that side. */
    fun fill(uid: Long, t: Ticker, side: String, qty: Double, px: Double, account: String, lev: Int, tp: Double = 0.0, sl: Double = 0.0) {
        if (account == "contract") {
            val ps = if (side == "buy") "long" else "short"; val m = qty * px / lev
            Db.change(uid, "contract", "USDT", -m, "trade", "margin ${t.symbol}")
            val p = positions.find { it.uid == uid && it.symbol == t.symbol && it.side == ps }
            if (p == null) positions += Pos(Db.nextId(), uid, t.symbol, ps, qty, px, lev, m, tp, sl)
            else { p.entry = (p.entry * p.qty + px * qty) / (p.qty + qty); p.qty += qty; p.margin += m; p.lev = lev; if (tp > 0) p.tp = tp; if (sl > 0) p.sl = sl }
        } else {
            val sgn = if (side == "buy") 1 else -1
            Db.change(uid, "spot", t.quote, -sgn * qty * px, "trade_$side", t.symbol)
            Db.change(uid, "spot", t.base, sgn * qty, "trade_$side", t.symbol)
        }
        fills += Fill(Db.nextId(), uid, t.symbol, side, px, qty, account)
    }

    fun pnl(p: Pos) = (ticker(p.symbol).price - p.entry) * p.qty * (if (p.side == "long") 1 else -1)

    /** Returns margin and PnL (at most the margin lost) to the contract account. */
    fun close(p: Pos) {
        val px = ticker(p.symbol).price
        Db.change(p.uid, "contract", "USDT", p.margin, "trade", "close ${p.symbol}")
        Db.change(p.uid, "contract", "USDT", max(pnl(p), -p.margin), "contract_pnl", p.symbol)
        fills += Fill(Db.nextId(), p.uid, p.symbol, if (p.side == "long") "sell" else "buy", px, p.qty, "contract"); positions -= p
    }

    /** Closes positions whose take-profit or stop-loss the ticker price has reached. */
    private fun triggers() = positions.filter { p -> val px = ticker(p.symbol).price; val l = p.side == "long"
        (p.tp > 0 && (if (l) px >= p.tp else px <= p.tp)) || (p.sl > 0 && (if (l) px <= p.sl else px >= p.sl)) }.forEach { close(it) }

    /** Settles expired options: a win pays the amount back plus the payout. */
    private fun settle() = options.filter { !it.settled && it.expiry <= System.currentTimeMillis() }.forEach { o ->
        val px = ticker(o.symbol).price; o.settled = true; o.won = if (o.dir == "call") px > o.entry else px < o.entry
        if (o.won) Db.change(o.uid, "spot", "USDT", o.amount * (1 + payout()), "option_win", o.symbol)
    }

    override fun register() {
        Router.get("api/v1/orderbook") { r ->
            val t = ticker(r.q("symbol") ?: ""); val step = cfg.num("book_step"); val depth = r.q("depth")?.toIntOrNull() ?: 10
            val qs = cfg.getAsJsonArray("book_qty").map { it.asDouble }
            fun side(s: String, k: Int) = (qs.indices.map { t.price * (1 + k * step * (it + 1)) to qs[it] } +
                orders.filter { it.symbol == t.symbol && it.side == s }.map { it.price to it.qty })
                .groupBy { fmt(it.first) }.map { (p, l) -> mapOf("price" to p.toDouble(), "quantity" to l.sumOf { it.second }) }
                .sortedBy { k * (it["price"] as Double) }.take(depth)
            mapOf("bids" to side("buy", -1), "asks" to side("sell", 1))
        }
        Router.get("api/v1/klines") { r ->
            val t = ticker(r.q("symbol") ?: ""); val iv = r.q("interval") ?: "15m"
            val ms = (iv.dropLast(1).toLongOrNull() ?: 15) * mapOf('m' to 60_000L, 'h' to 3_600_000L, 'd' to 86_400_000L, 'w' to 604_800_000L).getOrDefault(iv.last(), 60_000L)
            val shape = cfg.getAsJsonArray("kline_shape").map { it.asDouble }.takeLast(r.q("limit")?.toIntOrNull() ?: 200)
            val now = System.currentTimeMillis() / ms * ms
            val closes = shape.map { t.price * it / shape.last() }
            mapOf("interval" to iv, "klines" to closes.indices.map { i ->
                val o = closes[max(i - 1, 0)]; val c = closes[i]
                listOf(now - (closes.size - 1 - i) * ms, o, max(o, c) * 1.001, minOf(o, c) * 0.999, c, t.volume / 96 * shape[i])
            })
        }
        Router.post("api/v1/order/place") { r ->
            val u = r.me(); val t = ticker(r.s("symbol")); val side = r.s("side").lowercase(); val type = r.s("order_type").ifEmpty { "market" }
            val acct = if (r.s("account_type") == "contract") "contract" else "spot"; val lev = (r.d("leverage") ?: 1.0).toInt().coerceIn(1, 125)
            val qty = r.d("quantity") ?: 0.0; val px = if (type == "limit") r.d("price") ?: 0.0 else t.price
            if (side !in listOf("buy", "sell")) fail(1, "invalid side")
            if (qty <= 0) fail(1, "invalid quantity")
            if (px <= 0) fail(1, "invalid price")
            val id = Db.nextId()
            if (type == "market" || (side == "buy" && px >= t.price) || (side == "sell" && px <= t.price)) {
                fill(u.id, t, side, qty, t.price, acct, lev, r.d("tp_price") ?: 0.0, r.d("sl_price") ?: 0.0)
                return@post mapOf("orderId" to "$id", "status" to "filled")
            }
            val coin = if (acct == "contract" || side == "buy") t.quote else t.base
            val held = if (acct == "contract") qty * px / lev else if (side == "buy") qty * px else qty
            Db.change(u.id, acct, coin, -held, "trade", "freeze ${t.symbol}", held)
            orders += Order(id, u.id, t.symbol, side, type, px, qty, acct, coin, held, lev)
            mapOf("orderId" to "$id", "status" to "pending")
        }
        Router.delete("api/v1/order/cancel") { r ->
            val u = r.me(); val o = orders.find { "${it.id}" == r.s("order_id") && it.uid == u.id } ?: fail(1, "order not found")
            Db.change(u.id, o.account, o.coin, o.held, "trade", "unfreeze ${o.symbol}", -o.held); orders -= o
            mapOf("order_id" to "${o.id}", "status" to "cancelled")
        }
        Router.get("api/v1/order/pending") { r ->
            val u = r.me(); val s = r.q("symbol").orEmpty().replace("-", "").uppercase()
            orders.filter { it.uid == u.id && (s.isEmpty() || it.symbol == s) }.reversed().map { o ->
                mapOf("order_id" to "${o.id}", "symbol" to o.symbol, "side" to o.side, "order_type" to o.type, "price" to fmt(o.price), "quantity" to fmt(o.qty),
                    "filled_qty" to "0", "status" to "pending", "created_at" to o.at, "account_type" to o.account)
            }
        }
        Router.get("api/v1/my-trades") { r ->
            val u = r.me(); val s = r.q("symbol").orEmpty().replace("-", "").uppercase()
            fills.filter { it.uid == u.id && (s.isEmpty() || it.symbol == s) }.reversed().map { f ->
                mapOf("id" to f.id, "symbol" to f.symbol, "side" to f.side, "price" to fmt(f.price), "quantity" to fmt(f.qty), "account_type" to f.account, "created_at" to Db.now(f.at))
            }
        }
        Router.get("api/v1/contract/positions") { r ->
            val u = r.me(); triggers()
            positions.filter { it.uid == u.id }.map { p ->
                val px = ticker(p.symbol).price; val pl = pnl(p)
                mapOf("id" to p.id, "symbol" to p.symbol, "side" to p.side, "quantity" to fmt(p.qty), "entry_price" to fmt(p.entry), "mark_price" to fmt(px),
                    "unrealized_pnl" to pl, "pnl_percent" to pl / p.margin * 100, "leverage" to p.lev, "margin" to usd(p.margin),
                    "take_profit" to if (p.tp > 0) fmt(p.tp) else "", "stop_loss" to if (p.sl > 0) fmt(p.sl) else "",
                    "liquidation_price" to fmt(p.entry * (1 - (if (p.side == "long") 1.0 else -1.0) / p.lev)))
            }
        }
        Router.post("api/v1/contract/close") { r ->
            val u = r.me(); close(positions.find { "${it.id}" == r.s("position_id") && it.uid == u.id } ?: fail(1, "position not found"))
            mapOf("position_id" to r.s("position_id"))
        }
        Router.post("api/v1/contract/sltp") { r ->
            val u = r.me(); val p = positions.find { "${it.id}" == r.s("position_id") && it.uid == u.id } ?: fail(1, "position not found")
            p.tp = r.d("take_profit") ?: 0.0; p.sl = r.d("stop_loss") ?: 0.0
            mapOf("position_id" to p.id, "take_profit" to fmt(p.tp), "stop_loss" to fmt(p.sl))
        }
        Router.post("api/v1/swap") { r ->
            val u = r.me(); val from = r.s("from").uppercase(); val to = r.s("to").uppercase(); val amt = r.d("amount") ?: 0.0
            val rate = Db.price(from) / Db.price(to)
            if (from == to || rate.isNaN() || rate <= 0 || rate.isInfinite()) fail(1, "unsupported pair")
            if (amt <= 0) fail(1, "invalid amount")
            Db.change(u.id, "spot", from, -amt, "swap_out", "$from → $to"); Db.change(u.id, "spot", to, amt * rate, "swap_in", "$from → $to")
            mapOf("from" to from, "to" to to, "amount" to fmt(amt), "receive" to fmt(amt * rate), "rate" to fmt(rate))
        }
        Router.get("api/v1/option/price") { r -> mapOf("price" to ticker(r.q("symbol") ?: "").price) }
        Router.post("api/v1/option/order") { r ->
            val u = r.me(); val t = ticker(r.s("symbol")); val dir = r.s("direction"); val amt = r.d("amount") ?: 0.0
            val sec = (r.d("expiry") ?: 0.0).toLong()
            if (dir !in listOf("call", "put")) fail(1, "invalid direction")
            if (amt <= 0) fail(1, "invalid amount")
            if (sec !in cfg.getAsJsonArray("option_expiries").map { it.asLong }) fail(1, "invalid expiry")
            Db.change(u.id, "spot", "USDT", -amt, "option_order", t.symbol)
            Opt(Db.nextId(), u.id, t.symbol, dir, amt, t.price, System.currentTimeMillis() + sec * 1000).also { options += it }.let { mapOf("id" to it.id, "status" to "open") }
        }
        Router.get("api/v1/option/positions") { r ->
            val u = r.me(); settle()
            options.filter { it.uid == u.id && !it.settled }.reversed().map { o ->
                val px = ticker(o.symbol).price; val win = if (o.dir == "call") px > o.entry else px < o.entry; val pl = if (win) o.amount * payout() else -o.amount
                mapOf("id" to o.id, "symbol" to o.symbol, "side" to o.dir, "quantity" to fmt(o.amount), "entry_price" to fmt(o.entry), "mark_price" to fmt(px),
                    "unrealized_pnl" to pl, "pnl_percent" to pl / o.amount * 100, "margin" to usd(o.amount), "expiry" to o.expiry)
            }
        }
        Router.get("api/v1/option/stats") { r ->
            val u = r.me(); settle(); val done = options.filter { it.uid == u.id && it.settled }
            mapOf("payoutRatio" to payout(), "winRate" to if (done.isEmpty()) 0.0 else done.count { it.won } * 100.0 / done.size,
                "totalPnl" to done.sumOf { if (it.won) it.amount * payout() else -it.amount }, "totalTrades" to done.size)
        }
    }
}

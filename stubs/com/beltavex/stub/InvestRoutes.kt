// Stand-in for the exchange backend (not the real server): Web3 wallets and swap quotes, copy trading, strategies; seed in stubs/seed-invest.json.
package com.beltavex.stub

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.Locale

object InvestRoutes : Area {
    lateinit var seed: JsonObject
    class Trader(val id: Int, val name: String, val roi: Double, @SerializedName("win_rate") val winRate: Double, var followers: Int,
                 @SerializedName("total_pnl") val totalPnl: Double, @SerializedName("trade_count") val tradeCount: Int, val description: String)
    class Follow(val id: Long, @Transient val uid: Long, @SerializedName("trader_id") val traderId: Int, @SerializedName("trader_name") val traderName: String, val amount: String, val mul: String)
    class Sub(val id: Long, @SerializedName("user_id") val userId: Long, @SerializedName("strategy_id") val strategyId: Int, @SerializedName("strategy_name") val strategyName: String,
              val amount: String, var status: String, @SerializedName("created_at") val createdAt: String, @Transient val coin: String)
    /** A swap token of a chain with its USD price and 24h change. */
    class Token(val chain: String, val symbol: String, val price: Double, val change: Double)
    val traders = mutableListOf<Trader>(); val follows = mutableListOf<Follow>(); val subs = mutableListOf<Sub>(); val tokens = mutableListOf<Token>()

    override fun reset() {
        seed = Seed.file("seed-invest.json")
        traders.clear(); follows.clear(); subs.clear(); tokens.clear()
        seed.arr("traders").forEach { traders += gson.fromJson(it, Trader::class.java) }
        seed.getAsJsonObject("web3_tokens").entrySet().forEach { (c, l) -> l.asJsonArray.forEach { val t = it.asJsonArray; tokens += Token(c, t[0].asString, t[1].asDouble, t[2].asDouble) } }
    }

    fun token(chain: String, s: String) = tokens.find { it.chain == chain && it.symbol == s }
    fun strategy(id: String) = seed.arr("strategies").find { it.str("id") == id } ?: fail(1, "strategy not found")
    /** Moves [amt] of [coin] between spot and an area account ([out] = into the area). */
    fun move(u: User, acct: String, coin: String, amt: Double, out: Boolean, type: String, remark: String) {
        val (a, b) = if (out) "spot" to acct else acct to "spot"
        Db.change(u.id, a, coin, -amt, type, remark); Db.change(u.id, b, coin, amt, type, remark)
    }

    override fun register() {
        // Web3: wallets valued at the seeded token prices; quotes from those prices less the fee, with slippage
        Router.get("api/v1/web3/wallet/list") { r ->
            val u = r.me()
            seed.arr("web3_wallets").filter { it.str("email") == u.email }.map { w ->
                val ts = w.getAsJsonObject("tokens").entrySet().map { (s, a) -> val t = token(w.str("chain"), s)
                    mapOf("symbol" to s, "amount" to fmt(a.asDouble), "price" to fmt(t?.price ?: 0.0), "change" to "%.2f".format(Locale.US, t?.change ?: 0.0), "value" to usd(a.asDouble * (t?.price ?: 0.0))) }
                mapOf("name" to w.str("name"), "chain" to w.str("chain"), "address" to w.str("address"), "balance" to usd(ts.sumOf { it["value"]!!.toDouble() }), "tokens" to ts)
            }
        }
        Router.get("api/v1/web3/swap/tokens") { r -> val c = r.s("chain")
            tokens.filter { c.isEmpty() || it.chain == c }.map { mapOf("chain" to it.chain, "symbol" to it.symbol, "price" to fmt(it.price)) } }
        Router.get("api/v1/web3/swap/quote") { r ->
            val c = r.s("chain"); val f = token(c, r.s("from")) ?: fail(1, "unknown token"); val t = token(c, r.s("to")) ?: fail(1, "unknown token")
            val amt = r.d("amount") ?: 0.0; val slip = r.d("slippage") ?: 0.5; val fee = seed.num("web3_fee_pct")
            if (f === t) fail(1, "same token"); if (amt <= 0) fail(1, "invalid amount"); if (slip <= 0 || slip > 50) fail(1, "invalid slippage")
            val rate = f.price / t.price; val out = amt * rate * (1 - fee / 100)
            mapOf("chain" to c, "from" to f.symbol, "to" to t.symbol, "amount" to fmt(amt), "price" to fmt(rate), "to_amount" to fmt(out), "fee" to fmt(amt * fee / 100),
                "min_received" to fmt(out * (1 - slip / 100)), "price_impact" to "%.4f".format(Locale.US, amt * f.price / seed.num("web3_liquidity_usd") * 100))
        }
        // Copy trading: following moves USDT from spot into the copy account, unfollowing back
        Router.get("api/v1/copy/traders") { r ->
            val key: (Trader) -> Double = when (r.q("sort")) { "win_rate" -> { t -> t.winRate }; "followers" -> { t -> t.followers.toDouble() }; else -> { t -> t.roi } }
            mapOf("list" to traders.sortedByDescending(key).take(r.q("page_size")?.toIntOrNull() ?: 20))
        }
        Router.post("api/v1/copy/follow") { r ->
            val u = r.me(); val t = traders.find { "${it.id}" == r.s("trader_id") } ?: fail(1, "trader not found")
            val amt = r.d("amount") ?: 0.0; val mul = r.d("mul") ?: 1.0
            if (amt <= 0) fail(1, "invalid amount"); if (mul <= 0 || mul > 10) fail(1, "multiplier must be above 0 and at most 10")
            if (follows.any { it.uid == u.id && it.traderId == t.id }) fail(1, "already following")
            move(u, "copy", "USDT", amt, true, "transfer", "copy ${t.name}"); t.followers++
            Follow(Db.nextId(), u.id, t.id, t.name, fmt(amt), fmt(mul)).also { follows += it }
        }
        Router.delete("api/v1/copy/unfollow/{id}") { r ->
            val u = r.me(); val f = follows.find { "${it.id}" == r.p("id") && it.uid == u.id } ?: fail(1, "follow not found")
            move(u, "copy", "USDT", f.amount.toDouble(), false, "transfer", "copy ${f.traderName}")
            follows -= f; traders.find { it.id == f.traderId }?.let { it.followers-- }; null
        }
        Router.get("api/v1/copy/my-follows") { r -> val u = r.me(); mapOf("list" to follows.filter { it.uid == u.id }) }
        // Strategies: subscribing moves the amount from spot into the strategy account, stopping back
        Router.get("api/v1/strategy/list") { seed.arr("strategies") }
        Router.get("api/v1/strategy/my-subscriptions") { r -> val u = r.me(); subs.filter { it.userId == u.id }.reversed() }
        Router.get("api/v1/strategy/{id}") { r -> strategy(r.p("id")) }
        Router.post("api/v1/strategy/subscribe") { r ->
            val u = r.me(); val s = strategy(r.s("strategy_id")); val amt = r.d("amount") ?: 0.0; val coin = s.str("coin")
            if (amt <= 0 || amt < s.num("min_amount")) fail(1, "minimum ${s.str("min_amount")} $coin")
            move(u, "strategy", coin, amt, true, "strategy_subscribe", s.str("name"))
            Sub(Db.nextId(), u.id, s.num("id").toInt(), s.str("name"), fmt(amt), "active", Db.now(), coin).also { subs += it }
        }
        Router.delete("api/v1/strategy/subscribe/{id}") { r ->
            val u = r.me(); val s = subs.find { "${it.id}" == r.p("id") && it.userId == u.id && it.status == "active" } ?: fail(1, "subscription not found")
            move(u, "strategy", s.coin, s.amount.toDouble(), false, "strategy_unsubscribe", s.strategyName); s.status = "stopped"; null
        }
    }
}

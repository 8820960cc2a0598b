// Stand-in for the exchange backend (not the real server): balances per account and coin, overview at ticker prices, asset logs, transfers.
package com.beltavex.stub

object AssetRoutes : Area {
    class Transfer(val id: Long, val user_id: Long, val coin: String, val amount: String, val from_account: String, val to_account: String, val status: String, val created_at: String)
    val transfers = mutableListOf<Transfer>()
    /** Log types that count as profit or loss in the overview. */
    val pnlTypes = mutableSetOf("pnl", "contract_pnl", "option_pnl", "contract_win", "contract_lose", "option_win", "option_lose", "earn_interest")
    private fun accounts() = Db.seed.getAsJsonArray("accounts").map { it.asString }

    override fun reset() = transfers.clear()

    /** The user's balances as AccountBalance rows. */
    fun balances(u: User) = Db.balancesOf(u.id).sortedBy { accounts().indexOf(it.first).let { i -> if (i < 0) 99 else i } }.map { (a, c, b) ->
        mapOf("account_type" to a, "coin" to c, "available" to fmt(b.available), "frozen" to fmt(b.frozen), "balance" to fmt(b.available + b.frozen), "avg_cost" to "0")
    }

    fun overview(u: User): Map<String, Any> {
        val bs = Db.balancesOf(u.id)
        fun value(f: (Triple<String, String, Bal>) -> Double) = bs.sumOf { f(it) * Db.price(it.second) }
        fun acct(a: String) = usd(value { if (it.first == a) it.third.available + it.third.frozen else 0.0 })
        val total = value { it.third.available + it.third.frozen }
        val pnlLogs = Db.logs.filter { it.uid == u.id && it.type in pnlTypes }
        val monthAgo = System.currentTimeMillis() - 30L * 86_400_000
        val month = pnlLogs.filter { it.at >= monthAgo }.sumOf { it.amount * Db.price(it.coin) }
        val all = pnlLogs.sumOf { it.amount * Db.price(it.coin) }
        fun pct(p: Double) = usd(if (total - p > 0) p / (total - p) * 100 else 0.0)
        val assets = bs.groupBy { it.second }.map { (c, l) ->
            val amt = l.sumOf { it.third.available + it.third.frozen }
            mapOf("coin" to c, "amount" to fmt(amt), "value" to usd(amt * Db.price(c)), "frozen" to fmt(l.sumOf { it.third.frozen }))
        }
        return mapOf("total_value" to usd(total), "available" to usd(value { it.third.available }), "frozen" to usd(value { it.third.frozen }),
            "spot_value" to acct("spot"), "contract_value" to acct("contract"), "earn_value" to acct("earn"),
            "month_pnl" to usd(month), "month_pnl_pct" to pct(month), "total_pnl" to usd(all), "total_pnl_pct" to pct(all),
            "pnl_chart" to emptyList<Any>(), "assets" to assets, "balances" to balances(u))
    }

    override fun register() {
        Router.get("api/v1/assets") { r -> balances(r.me()) }
        Router.get("api/v1/assets/overview") { r -> overview(r.me()) }
        Router.get("api/v1/asset/logs") { r ->
            val l = Db.logs.filter { it.uid == r.me().id }.reversed()
            mapOf("list" to l.take(r.q("limit")?.toIntOrNull() ?: 500), "total" to l.size)
        }
        Router.post("api/v1/transfer") { r ->
            val u = r.me(); val coin = r.s("coin").uppercase(); val amt = r.d("amount") ?: 0.0
            val from = r.s("from").ifEmpty { r.s("from_account") }; val to = r.s("to").ifEmpty { r.s("to_account") }
            if (from !in accounts() || to !in accounts() || from == to) fail(1, "invalid account")
            if (amt <= 0) fail(1, "invalid amount")
            Db.change(u.id, from, coin, -amt, "transfer_out", "$from → $to")
            Db.change(u.id, to, coin, amt, "transfer_in", "$from → $to")
            NotificationRoutes.add(u.id, "transfer", "Transfer completed", "${fmt(amt)} $coin: $from → $to")
            Transfer(Db.nextId(), u.id, coin, fmt(amt), from, to, "completed", Db.now()).also { transfers += it }
        }
        Router.get("api/v1/transfer/records") { r ->
            val l = transfers.filter { it.user_id == r.me().id }.reversed()
            mapOf("list" to l, "total" to l.size)
        }
    }
}

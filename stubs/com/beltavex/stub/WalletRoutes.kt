// Stand-in for the exchange backend (not the real server): deposit addresses, deposits arriving from a simulated chain, withdrawals.
package com.beltavex.stub

import java.util.UUID

object WalletRoutes : Area {
    class Addr(val id: Long, val user_id: Long, val chain: String, val coin: String, val address: String, val created_at: String)
    class Dep(val id: Long, @Transient val uid: Long, val chain: String, val coin: String, val address: String, val tx_id: String,
              val amount: String, val confirmations: Int, val status: String, val created_at: String)
    class Wd(val id: Long, @Transient val uid: Long, val chain: String, val coin: String, val to_address: String, val amount: String,
             val fee: String, val actual_amount: String, val tx_id: String, var status: String, val created_at: String)
    val addrs = mutableListOf<Addr>(); val deposits = mutableListOf<Dep>(); val withdraws = mutableListOf<Wd>()
    /** Withdrawal fee by (coin, chain); a pair missing here is a network the coin does not move on. */
    private val fees = mutableMapOf<Pair<String, String>, Double>()

    override fun reset() {
        addrs.clear(); deposits.clear(); withdraws.clear(); fees.clear()
        Seed.file("seed-wallet.json").arr("chains").forEach { fees[it.str("coin") to it.str("chain")] = it.num("fee") }
    }

    private fun hex(n: Int) = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").take(n)
    private fun fee(coin: String, chain: String) = fees[coin to chain] ?: fail(1, "unsupported network $chain for $coin")
    private fun <T> page(r: Req, l: List<T>): Map<String, Any> {
        val n = r.q("limit")?.toIntOrNull() ?: 20; val p = r.q("page")?.toIntOrNull() ?: 1
        return mapOf("list" to l.drop((p - 1) * n).take(n), "total" to l.size)
    }

    /** The chain delivers [amount] of [coin] to a known deposit [address]: credits spot, lists the deposit, logs it. */
    fun arrive(address: String, coin: String, amount: Double): Dep = synchronized(Db) {
        val a = addrs.first { it.address == address && it.coin == coin }
        Db.change(a.user_id, "spot", coin, amount, "deposit", "${a.chain} $address")
        Dep(Db.nextId(), a.user_id, a.chain, coin, address, "0x" + hex(64), fmt(amount), 12, "completed", Db.now()).also { deposits += it }
    }

    override fun register() {
        Router.post("api/v1/wallet/deposit-address") { r ->
            val u = r.me(); val coin = r.s("coin").uppercase(); val chain = r.s("chain"); fee(coin, chain)
            addrs.find { it.user_id == u.id && it.coin == coin && it.chain == chain }
                ?: Addr(Db.nextId(), u.id, chain, coin, (if (chain == "TRC20") "T" else "0x") + hex(40), Db.now()).also { addrs += it }
        }
        Router.get("api/v1/wallet/deposits") { r -> val u = r.me(); val c = r.s("coin")
            page(r, deposits.filter { it.uid == u.id && (c.isEmpty() || it.coin == c) }.reversed()) }
        Router.post("api/v1/wallet/withdraw") { r ->
            val u = r.me(); val coin = r.s("coin").uppercase(); val chain = r.s("chain"); val to = r.s("address").trim()
            val amt = r.d("amount") ?: 0.0; val fee = fee(coin, chain)
            if (to.isEmpty()) fail(1, "address required")
            if (amt <= 0) fail(1, "invalid amount")
            if (amt <= fee) fail(1, "amount must be above the network fee ${fmt(fee)} $coin")
            // the amount leaves spot; the amount less the network fee arrives at the address
            Db.change(u.id, "spot", coin, -amt, "withdraw", "$chain $to, fee ${fmt(fee)}")
            Wd(Db.nextId(), u.id, chain, coin, to, fmt(amt), fmt(fee), fmt(amt - fee), "", "pending", Db.now()).also { withdraws += it }
        }
        Router.get("api/v1/wallet/withdraws") { r -> val u = r.me(); val c = r.s("coin")
            page(r, withdraws.filter { it.uid == u.id && (c.isEmpty() || it.coin == c) }.reversed()) }
    }
}

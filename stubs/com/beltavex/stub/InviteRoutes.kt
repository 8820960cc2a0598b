// Stand-in for the exchange backend (not the real server): invites and agents, seeded from stubs/seed-invite.json.
// Each call first reads new asset log rows: an invitee's trade volume is the USDT legs of trade_types rows; reaching
// min_trade_amount makes it valid and pays the inviter's reward; an agent inviter earns commission_rates[level-1] of each
// trade's fee (fee_rate) into its agent balance; withdrawing moves that to spot.
package com.beltavex.stub

import com.google.gson.JsonObject
import kotlin.math.abs

object InviteRoutes : Area {
    class Comm(val id: Long, val agent: Long, val from: Long, val amount: Double, val remark: String, val at: String = Db.now())
    lateinit var seed: JsonObject
    private var seen = 0
    val volume = mutableMapOf<Long, Double>()
    // reward paid per valid invitee
    val reward = mutableMapOf<Long, Double>()
    val level = mutableMapOf<Long, Int>()
    val agentBal = mutableMapOf<Long, Double>()
    val comms = mutableListOf<Comm>()

    override fun reset() {
        seed = Seed.file("seed-invite.json"); seen = 0; volume.clear(); reward.clear(); level.clear(); agentBal.clear(); comms.clear()
        seed.arr("users").forEach { j ->
            val u = User(j.num("id").toLong(), j.str("email"), "", j.str("password"), j.str("nickname"))
            u.inviteCode = j.str("invite_code", "BX%04d".format(u.id)); u.invitedBy = j.str("invited_by"); Db.users += u
            // seeded trade: deposit, then buy at the ticker price
            j.arr("trades").forEach { t -> val k = Db.tickers.first { it.symbol == t.str("symbol") }; val amt = t.num("usdt"); Db.change(u.id, "spot", "USDT", amt, "deposit", "seed")
                Db.change(u.id, "spot", "USDT", -amt, "trade_buy", k.symbol); Db.change(u.id, "spot", k.base, amt / k.price, "trade_buy", k.symbol) }
        }
        seed.getAsJsonObject("agents").entrySet().forEach { (e, l) -> Db.users.find { it.email == e }?.let { level[it.id] = l.asInt } }
    }

    fun inviter(u: User) = if (u.invitedBy.isEmpty()) null else Db.users.find { it.inviteCode == u.invitedBy }
    fun invitees(u: User) = Db.users.filter { it.invitedBy.isNotEmpty() && it.invitedBy == u.inviteCode }

    // reads the asset log rows new since the last call
    fun sync() {
        val types = seed.getAsJsonArray("trade_types").map { it.asString }
        while (seen < Db.logs.size) {
            val row = Db.logs[seen++]
            if (row.coin != "USDT" || row.type !in types) continue
            val u = Db.users.find { it.id == row.uid } ?: continue; val inv = inviter(u) ?: continue
            val v = volume.merge(u.id, abs(row.amount), Double::plus)!!
            level[inv.id]?.let { l -> val c = abs(row.amount) * seed.num("fee_rate") * seed.getAsJsonArray("commission_rates")[l - 1].asDouble
                agentBal.merge(inv.id, c, Double::plus); comms += Comm(Db.nextId(), inv.id, u.id, c, "${row.remark} ${u.nickname}") }
            if (v >= seed.num("min_trade_amount") && u.id !in reward) {
                reward[u.id] = seed.num("reward_amount"); Db.change(inv.id, "spot", "USDT", seed.num("reward_amount"), "reward", u.nickname)
                if (inv.id !in level && invitees(inv).count { it.id in reward } >= seed.num("agent_min_valid")) level[inv.id] = 1
            }
        }
    }

    private fun mask(u: User) = u.email.ifEmpty { u.phone }.let { e -> e.take(2) + "***" + e.substring(e.indexOf('@').let { if (it < 0) e.length - 2 else it }) }
    private fun cfg() = mapOf("reward_amount" to fmt(seed.num("reward_amount")), "min_trade_amount" to fmt(seed.num("min_trade_amount")))
    private fun counts(u: User) = invitees(u).let { l -> mapOf("total_count" to l.size, "valid_count" to l.count { it.id in reward }, "total_reward" to usd(l.sumOf { reward[it.id] ?: 0.0 })) }
    private fun me(r: Req) = r.me().also { sync() }

    override fun register() {
        Router.get("api/v1/invite/config") { cfg() }
        Router.get("api/v1/invite/stats") { r -> val u = me(r); mapOf("code" to u.inviteCode, "invite_url" to StubServer.baseUrl + "register?invite_code=" + u.inviteCode) + counts(u) + cfg() }
        // agent/invitees reads 3 fields of these
        for (p in listOf("invite/list", "agent/invitees")) Router.get("api/v1/$p") { r -> invitees(me(r)).map { mapOf("id" to it.id, "email" to mask(it), "nickname" to it.nickname,
            "reward" to usd(reward[it.id] ?: 0.0), "is_valid" to if (it.id in reward) 1 else 0, "trade_volume" to usd(volume[it.id] ?: 0.0), "created_at" to it.createdAt) } }
        Router.get("api/v1/invite/leaderboard") { sync(); Db.users.map { it to counts(it) }.filter { it.second["total_count"] != 0 }
            .sortedByDescending { (it.second["valid_count"] as Int) * 1e6 + (it.second["total_count"] as Int) }.take(20)
            .map { (u, c) -> mapOf("user_id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar) + c } }
        Router.get("api/v1/agent/info") { r -> val u = me(r)
            mapOf("is_agent" to if (u.id in level) 1 else 0, "agent_level" to (level[u.id] ?: 0), "invite_code" to u.inviteCode, "invitee_count" to invitees(u).size,
                "total_commission" to usd(comms.filter { it.agent == u.id }.sumOf { it.amount }), "agent_balance" to usd(agentBal[u.id] ?: 0.0)) }
        Router.get("api/v1/agent/commissions") { r -> val u = me(r); val lim = r.q("limit")?.toIntOrNull() ?: 30; val pg = r.q("page")?.toIntOrNull() ?: 1
            comms.filter { it.agent == u.id }.reversed().drop((pg - 1) * lim).take(lim).map { mapOf("id" to it.id, "user_id" to it.from, "amount" to fmt(it.amount), "remark" to it.remark, "created_at" to it.at) } }
        Router.post("api/v1/agent/withdraw") { r ->
            val u = me(r); val amt = r.d("amount") ?: 0.0
            if (u.id !in level) fail(1, "not an agent")
            if (amt <= 0) fail(1, "invalid amount")
            val b = agentBal[u.id] ?: 0.0
            if (amt > b + 1e-9) fail(1, "insufficient agent balance")
            agentBal[u.id] = b - amt; Db.change(u.id, "spot", "USDT", amt, "agent_commission", "agent"); null
        }
    }
}

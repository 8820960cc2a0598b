// Stand-in for the exchange backend (not the real server): C2C ads of seeded merchants (stubs/seed-otc.json), orders that
// freeze, release or unfreeze the seller's coin, order timeouts, the chat of each order, payment info and VIP status;
// the merchant centre (application, bond, payment methods, own ads) and quick orders matched to the best ad.
package com.beltavex.stub

import com.google.gson.JsonObject

object OtcRoutes : Area {
    /** A user's merchant record (status 0 pending, 1 approved, 2 rejected); seeded merchants are approved. */
    class Merchant(val uid: Long) {
        var status = -1; var rate = 100.0; var trades = 0; var online = false; var vip = false; var newbie = false; val pay = mutableMapOf<String, String>()
        var realName = ""; var idNo = ""; var contact = ""; var remark = ""; var bond = 0.0; var lastOnline = 0L; val at = System.currentTimeMillis()
        val isOnline get() = online || System.currentTimeMillis() - lastOnline < 120_000
    }
    class Ad(val id: Int, val uid: Long, val side: String, val coin: String, val fiat: String, var price: String, var total: Double, var remaining: Double,
             var min: Double, var max: Double, var methods: String, var status: Int = 1)
    class Order(val id: Int, val no: String, val ad: Ad, val buyer: Long, val seller: Long, val price: String, val amt: Double, val method: String, val at: Long, val timeoutAt: Long) {
        var status = "pending"; var reason = ""; var doneAt = 0L; var quick = false
    }
    /** An order chat message (the app's OtcChatMsg fields). */
    class Msg(val id: Long, val order_id: Int, val from_uid: Long, @Transient val to: Long, val message: String, val image_url: String, val created_at: String) { @Transient var read = false }
    val merchants = mutableMapOf<Long, Merchant>(); val ads = mutableListOf<Ad>(); val orders = mutableListOf<Order>(); val msgs = mutableListOf<Msg>()
    val config = mutableMapOf<String, String>()
    private fun JsonObject.flag(k: String) = get(k)?.asBoolean == true
    fun user(id: Long) = Db.users.first { it.id == id }

    override fun reset() {
        val seed = Seed.file("seed-otc.json"); merchants.clear(); ads.clear(); orders.clear(); msgs.clear(); config.clear()
        seed.getAsJsonObject("config").entrySet().forEach { (k, v) -> config[k] = v.asString }
        seed.arr("merchants").forEach { j ->
            val u = User(j.num("id").toLong(), j.str("email"), "", "merchant123", j.str("nickname")).also { Db.users += it }
            j.getAsJsonObject("balances").entrySet().forEach { (c, v) -> Db.change(u.id, "spot", c, v.asDouble, "deposit", "seed") }
            merchants[u.id] = Merchant(u.id).apply {
                status = 1; rate = j.num("completion_rate"); trades = j.num("total_trades").toInt(); online = j.flag("online"); vip = j.flag("vip"); newbie = j.flag("newbie")
                j.getAsJsonObject("pay")?.entrySet()?.forEach { (k, v) -> pay[k] = v.asString }
            }
        }
        seed.arr("ads").forEach { j -> ads += Ad(j.num("id").toInt(), j.num("merchant").toLong(), j.str("side"), j.str("coin"), j.str("fiat"), j.str("price"),
            j.num("total"), j.num("total"), j.num("min"), j.num("max"), j.str("methods")) }
    }

    fun adJson(a: Ad): Map<String, Any> {
        val m = merchants[a.uid]; val name = user(a.uid).nickname
        return mapOf("id" to a.id, "side" to a.side, "coin" to a.coin, "fiat" to a.fiat, "price" to a.price, "total_amount" to fmt(a.total),
            "remaining_amount" to fmt(a.remaining), "min_amount" to fmt(a.min), "max_amount" to fmt(a.max), "payment_methods" to a.methods,
            "nick_name" to name, "is_vip" to (m?.vip == true), "is_online" to (m?.isOnline == true), "is_newbie" to (m?.newbie == true), "status" to a.status,
            "merchantName" to name, "completionRate" to fmt(m?.rate ?: 100.0), "totalTrades" to (m?.trades ?: 0))
    }

    fun orderJson(o: Order) = mapOf("id" to o.id, "order_no" to o.no, "ad_id" to o.ad.id, "buyer_id" to o.buyer, "seller_id" to o.seller, "coin" to o.ad.coin,
        "fiat" to o.ad.fiat, "price" to o.price, "amount" to fmt(o.amt), "total_fiat" to usd(o.amt * o.price.toDouble()), "payment_method" to o.method,
        "status" to o.status, "buyer_email" to user(o.buyer).email, "seller_email" to user(o.seller).email, "timeout_at" to Db.now(o.timeoutAt), "created_at" to Db.now(o.at))

    /** Pending orders past their time run out: the seller's coin is unfrozen and goes back to the ad. */
    private fun sweep() = orders.filter { it.status == "pending" && System.currentTimeMillis() > it.timeoutAt }.forEach { unfreeze(it, "timeout", "p2p_timeout_unfreeze") }
    private fun unfreeze(o: Order, st: String, type: String) { Db.change(o.seller, "spot", o.ad.coin, o.amt, type, o.no, frozen = -o.amt); o.ad.remaining += o.amt; o.status = st }

    /** The order of the path id (or order_id) and the caller, who must be its buyer or seller. */
    private fun order(r: Req): Pair<Order, Long> {
        val u = r.me(); sweep()
        val o = orders.find { it.id.toString() == r.p("id").ifEmpty { r.s("order_id") } } ?: fail(1, "order not found")
        if (u.id != o.buyer && u.id != o.seller) fail(1, "not your order")
        return o to u.id
    }
    private fun need(ok: Boolean, msg: String) { if (!ok) fail(1, msg) }

    /** An order of [u] on [ad]: the seller's coin is frozen until release or cancel. */
    private fun create(u: User, ad: Ad, amt: Double, pm: String, quick: Boolean = false): Map<String, Any> {
        val method = pm.ifEmpty { ad.methods.substringBefore(',') }
        need(ad.uid != u.id, "this is your own ad")
        need(amt >= ad.min && amt <= ad.max, "amount must be between ${fmt(ad.min)} and ${fmt(ad.max)}")
        need(amt <= ad.remaining, "the ad has only ${fmt(ad.remaining)} left")
        need(method in ad.methods.split(','), "payment method not accepted")
        val (buyer, seller) = if (ad.side == "sell") u.id to ad.uid else ad.uid to u.id
        Db.change(seller, "spot", ad.coin, -amt, "c2c_sell", "C2C freeze", frozen = amt)
        ad.remaining -= amt
        val now = System.currentTimeMillis(); val id = Db.nextId().toInt()
        val o = Order(id, "C2C" + Db.now(now).filter(Char::isDigit) + id, ad, buyer, seller, ad.price, amt, method, now,
            now + (config["order_timeout_minutes"]?.toLongOrNull() ?: 15) * 60_000).also { it.quick = quick }
        orders += o; return orderJson(o) + ("merchant" to user(ad.uid).nickname)
    }

    override fun register() {
        Router.get("api/v1/otc/config") { config }
        Router.get("api/v1/otc/ads") { r ->
            val side = r.q("side") ?: "sell"; val pay = r.q("payment") ?: ""
            val l = ads.filter { it.status == 1 && it.side == side && it.fiat == (r.q("fiat") ?: "CNY") && it.remaining > 0 && (pay.isEmpty() || pay in it.methods.split(',')) }
            mapOf("list" to l.sortedBy { it.price.toDouble() * if (side == "sell") 1 else -1 }.map(::adJson))
        }
        Router.get("api/v1/otc/orders") { r ->
            val u = r.me(); sweep(); val seller = r.q("role") == "seller"
            mapOf("list" to orders.filter { (if (seller) it.seller else it.buyer) == u.id }.reversed().map(::orderJson))
        }
        Router.get("api/v1/otc/order/{id}") { r -> orderJson(order(r).first) }
        Router.post("api/v1/otc/orders") { r ->
            val u = r.me(); sweep()
            create(u, ads.find { it.id.toString() == r.s("ad_id") && it.status == 1 } ?: fail(1, "ad not found"), r.d("amount") ?: 0.0, r.s("payment_method"))
        }
        val pay = { r: Req ->
            val (o, me) = order(r); need(me == o.buyer, "only the buyer marks the order paid"); need(o.status == "pending", "order is ${o.status}")
            o.status = "paid"; orderJson(o)
        }
        val cancel = { r: Req -> val (o, _) = order(r); need(o.status == "pending", "order is ${o.status}"); unfreeze(o, "cancelled", "c2c_cancel"); orderJson(o) }
        Router.post("api/v1/otc/order/{id}/pay", pay)
        Router.post("api/v1/otc/order/{id}/cancel", cancel)
        Router.post("api/v1/otc/quick/order/{id}/pay", pay)
        Router.post("api/v1/otc/quick/order/{id}/cancel", cancel)
        merchantRoutes()
        Router.post("api/v1/otc/order/{id}/confirm") { r ->
            val (o, me) = order(r); need(me == o.seller, "only the seller releases the coin"); need(o.status == "paid", "order is ${o.status}")
            Db.change(o.seller, "spot", o.ad.coin, 0.0, "c2c_sell", o.no, frozen = -o.amt)
            Db.change(o.buyer, "spot", o.ad.coin, o.amt, "c2c_buy", o.no)
            o.status = "completed"; o.doneAt = System.currentTimeMillis(); merchants[o.ad.uid]?.let { it.trades++ }; orderJson(o)
        }
        Router.post("api/v1/otc/order/{id}/appeal") { r ->
            val (o, _) = order(r); val reason = r.s("reason").trim()
            need(reason.isNotEmpty(), "please give a reason"); need(o.status == "pending" || o.status == "paid", "order is ${o.status}")
            o.status = "appealing"; o.reason = reason; orderJson(o)
        }
        Router.get("api/v1/otc/chat/list") { r -> val o = order(r).first; mapOf("list" to msgs.filter { it.order_id == o.id }) }
        Router.post("api/v1/otc/chat/send") { r ->
            val (o, me) = order(r); val text = r.s("message").trim(); val img = r.s("image_url").trim()
            need(text.isNotEmpty() || img.isNotEmpty(), "empty message")
            Msg(Db.nextId(), o.id, me, if (me == o.buyer) o.seller else o.buyer, text, img, Db.now()).also { msgs += it }
        }
        Router.post("api/v1/otc/chat/read") { r ->
            val (o, me) = order(r); val l = msgs.filter { it.order_id == o.id && it.to == me && !it.read }
            l.forEach { it.read = true }; mapOf("read" to l.size)
        }
        Router.post("api/v1/otc/chat/image") { r ->
            r.me(); val p = r.parts.firstOrNull() ?: fail(1, "no file"); need(p.type.startsWith("image/"), "only images can be sent")
            mapOf("url" to Db.saveImage(p))
        }
        Router.get("api/v1/otc/notifications") { r ->
            val u = r.me(); sweep()
            mapOf("notifications" to orders.filter { it.buyer == u.id || it.seller == u.id }.map { o ->
                val last = msgs.lastOrNull { it.order_id == o.id }
                mapOf("order_id" to o.id, "order_no" to o.no, "status" to o.status, "other_name" to user(if (u.id == o.buyer) o.seller else o.buyer).nickname,
                    "last_msg" to (last?.message?.ifEmpty { "[image]" } ?: ""), "last_msg_time" to (last?.created_at ?: Db.now(o.at)),
                    "unread" to msgs.count { it.order_id == o.id && it.to == u.id && !it.read })
            }.sortedByDescending { it["last_msg_time"] as String })
        }
        // names: "holder · account" per method; qr: uploaded receipt codes (key <method>_qr of the merchant's payment info)
        Router.get("api/v1/otc/payment-qr") { r ->
            r.me(); val p = merchants[r.q("user_id")?.toLongOrNull()]?.pay ?: emptyMap<String, String>()
            val ms = listOf("alipay", "wechat", "bank")
            mapOf("qr" to ms.associateWith { p["${it}_qr"] ?: "" }.filterValues { it.isNotEmpty() },
                "names" to ms.associateWith { m -> listOfNotNull(p["${m}_name"], p[if (m == "bank") "bank_info" else m]).filter { it.isNotEmpty() }.joinToString(" · ") }.filterValues { it.isNotEmpty() })
        }
        Router.get("api/v1/otc/vip/status") { r ->
            val u = r.me(); val h = Db.balancesOf(u.id).sumOf { (_, c, b) -> (b.available + b.frozen) * Db.price(c) }
            val since = System.currentTimeMillis() - 30L * 86_400_000
            val v = orders.filter { it.status == "completed" && (it.buyer == u.id || it.seller == u.id) && it.doneAt >= since }.sumOf { it.amt * Db.price(it.ad.coin) }
            mapOf("holdings" to h, "trade_volume_30d" to v, "vip_level" to config["vip_levels"].orEmpty().split(',').count { l -> h >= l.substringBefore(':').toDouble() || v >= l.substringAfter(':').toDouble() })
        }
    }

    fun merchantJson(u: User, m: Merchant?) = if (m == null) mapOf("user_id" to u.id, "status" to -1) else mapOf("id" to m.uid, "user_id" to m.uid, "status" to m.status,
        "bond_amount" to m.bond, "bond_coin" to (config["bond_coin"] ?: "USDT"), "total_trades" to m.trades, "completion_rate" to m.rate, "is_vip" to m.vip,
        "nick_name" to u.nickname, "remark" to m.remark, "real_name" to m.realName, "id_card_number" to m.idNo, "apply_message" to m.contact,
        "last_online" to Db.now(m.lastOnline), "created_at" to Db.now(m.at)) + payKeys.associateWith { m.pay[it] ?: "" }
    private val payKeys = listOf("alipay", "alipay_name", "wechat", "wechat_name", "bank_info", "bank_name")
    private fun bondNeeded() = config["bond_amount"]?.toDoubleOrNull() ?: 0.0
    /** The approval rule: a pending application is approved once its bond is paid in full. */
    private fun review(m: Merchant) { if (m.status == 0 && m.bond >= bondNeeded() - 1e-9) m.status = 1 }
    private fun mine(r: Req) = merchants[r.me().id] ?: fail(1, "apply as a merchant first")

    private fun merchantRoutes() {
        Router.get("api/v1/otc/merchant/status") { r -> val u = r.me(); merchantJson(u, merchants[u.id]) }
        Router.post("api/v1/otc/merchant/heartbeat") { r -> mine(r).lastOnline = System.currentTimeMillis(); mapOf("online" to true) }
        Router.post("api/v1/otc/merchant/apply") { r ->
            val u = r.me(); val m = merchants.getOrPut(u.id) { Merchant(u.id) }
            need(m.status == -1 || m.status == 2, "already applied")
            m.realName = r.s("real_name").trim(); m.idNo = r.s("id_card_number").trim(); m.contact = r.s("contact").trim()
            need(m.realName.isNotEmpty() && m.idNo.isNotEmpty(), "real name and id number required")
            if (m.idNo.length !in 15..18) { m.status = 2; m.remark = "the id number must have 15 to 18 characters" } else { m.status = 0; m.remark = ""; review(m) }
            merchantJson(u, m)
        }
        Router.post("api/v1/otc/merchant/bond") { r ->
            val m = mine(r); val coin = config["bond_coin"] ?: "USDT"; val amt = r.d("amount") ?: (bondNeeded() - m.bond)
            need(m.status == 0 || m.status == 1, "no open application"); need(amt > 0, "invalid amount")
            Db.change(m.uid, "spot", coin, -amt, "c2c_bond", "merchant bond"); m.bond += amt; review(m); merchantJson(user(m.uid), m)
        }
        // The bond goes back to spot; the merchant's ads are unlisted and a new bond is needed to trade again.
        Router.post("api/v1/otc/merchant/unbond") { r ->
            val m = mine(r); need(m.bond > 0, "no bond"); need(orders.none { it.ad.uid == m.uid && it.status in listOf("pending", "paid", "appealing") }, "orders are open")
            Db.change(m.uid, "spot", config["bond_coin"] ?: "USDT", m.bond, "c2c_bond_return", "merchant bond"); m.bond = 0.0
            if (m.status == 1) m.status = 0; ads.filter { it.uid == m.uid }.forEach { it.status = 0 }; merchantJson(user(m.uid), m)
        }
        Router.post("api/v1/otc/merchant/payment") { r ->
            val m = mine(r); (payKeys + listOf("alipay_qr", "wechat_qr")).forEach { k -> r.body[k]?.let { m.pay[k] = r.s(k).trim() } }; merchantJson(user(m.uid), m)
        }
        Router.get("api/v1/otc/my-ads") { r -> val u = r.me(); mapOf("list" to ads.filter { it.uid == u.id }.reversed().map(::adJson)) }
        Router.post("api/v1/otc/ads") { r ->
            val m = mine(r); need(m.status == 1, "merchant not approved")
            val n = listOf("price", "total_amount", "min_amount", "max_amount").map { r.d(it) ?: 0.0 }; val pm = r.s("payment_methods").split(',').filter { it.isNotBlank() }
            need(r.s("side") in listOf("buy", "sell"), "invalid side"); need(n[0] > 0 && n[1] > 0, "invalid price or amount")
            need(n[2] > 0 && n[2] <= n[3] && n[3] <= n[1], "limits must satisfy 0 < min <= max <= amount"); need(pm.isNotEmpty() && pm.all { it in listOf("alipay", "wechat", "bank") }, "invalid payment methods")
            Ad(Db.nextId().toInt(), m.uid, r.s("side"), r.s("coin").ifEmpty { "USDT" }, r.s("fiat").ifEmpty { "CNY" }, fmt(n[0]), n[1], n[1], n[2], n[3], pm.joinToString(",")).also { ads += it }.let(::adJson)
        }
        Router.put("api/v1/otc/ads/{id}") { r ->
            val u = r.me(); val a = ads.find { it.id.toString() == r.p("id") && it.uid == u.id } ?: fail(1, "ad not found")
            r.s("status").toIntOrNull()?.let { need(it == 0 || merchants[u.id]?.status == 1, "merchant not approved"); a.status = it }
            r.d("price")?.let { need(it > 0, "invalid price"); a.price = fmt(it) }; adJson(a)
        }
        // A quick order takes the best listed ad (lowest price to buy, highest to sell) whose limits hold the amount.
        Router.post("api/v1/otc/quick/order") { r ->
            val u = r.me(); sweep(); val buy = r.s("side") != "sell"; val amt = r.d("amount") ?: 0.0
            val ad = ads.filter { it.status == 1 && it.side == (if (buy) "sell" else "buy") && it.fiat == r.s("fiat").ifEmpty { "CNY" } && it.uid != u.id && amt >= it.min && amt <= minOf(it.max, it.remaining) }
                .minByOrNull { it.price.toDouble() * if (buy) 1 else -1 } ?: fail(1, "no ad matches this amount")
            create(u, ad, amt, "", true)
        }
        Router.get("api/v1/otc/quick/orders") { r -> val u = r.me(); sweep(); orders.filter { it.quick && (it.buyer == u.id || it.seller == u.id) }.reversed().map(::orderJson) }
        Router.get("api/v1/otc/quick/order/{id}") { r -> order(r).first.let { orderJson(it) + ("merchant" to user(it.ad.uid).nickname) } }
    }
}

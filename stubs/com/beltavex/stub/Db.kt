// Stand-in for the exchange backend (not the real server): the shared in-memory state, reloaded from stubs/seed.json.
package com.beltavex.stub

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class User(val id: Long, var email: String, var phone: String, var password: String, var nickname: String) {
    var avatar = ""; var totpSecret = ""; var twofa = false; var verifyLogin = false
    var inviteCode = ""; var invitedBy = ""; var kycStatus = 0; val createdAt = Db.now()
    val uid get() = (10000000 + id).toString()
    /** Per-user state of other areas, if they want it on the user. */
    val ext = mutableMapOf<String, Any?>()
}

class Bal(var available: Double = 0.0, var frozen: Double = 0.0)

/** One change of a balance (AssetLog fields; uid and at are not sent). */
class LogRow(val id: Long, @Transient val uid: Long, val account: String, val coin: String, val type: String, val amount: Double,
             val balance: Double, val remark: String, @SerializedName("created_at") val createdAt: String, @Transient val at: Long = System.currentTimeMillis())

class Ticker(val symbol: String, val base: String, val quote: String, val name: String, var price: Double, var change: Double, var high: Double, var low: Double, var volume: Double) {
    fun json() = mapOf("symbol" to symbol, "currentPrice" to fmt(price), "change" to "%.2f".format(Locale.US, change), "high" to fmt(high),
        "low" to fmt(low), "volume" to fmt(volume), "base" to base, "quote" to quote, "name" to name)
}

object Db {
    lateinit var seed: JsonObject
    lateinit var features: JsonObject
    var defaultLanguage = "zh-CN"
    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String?, Long>()
    /** Balances by (user id, account, coin). */
    val balances = linkedMapOf<Triple<Long, String, String>, Bal>()
    val logs = mutableListOf<LogRow>()
    val tickers = mutableListOf<Ticker>()
    /** Verify codes by target (email or phone). */
    val codes = mutableMapOf<String, String>()
    /** Uploaded images by file name: content type and bytes. */
    val images = mutableMapOf<String, Pair<String, ByteArray>>()
    private var seq = 0L
    fun nextId() = ++seq

    fun reset() {
        seed = Seed.file("seed.json")
        users.clear(); tokens.clear(); balances.clear(); logs.clear(); tickers.clear(); codes.clear(); images.clear()
        seq = 1000
        features = seed.getAsJsonObject("features").deepCopy()
        defaultLanguage = seed.str("default_language", "zh-CN")
        val names = seed.arr("coins").associate { it.str("coin") to it.str("name") }
        seed.arr("tickers").forEach { t -> tickers += Ticker(t.str("symbol"), t.str("base"), t.str("quote"), names[t.str("base")] ?: t.str("base"),
            t.num("price"), t.num("change"), t.num("high"), t.num("low"), t.num("volume")) }
        seed.arr("users").forEach { j ->
            val u = User(j.num("id").toLong(), j.str("email"), j.str("phone"), j.str("password"), j.str("nickname"))
            u.totpSecret = j.str("totp_secret"); u.twofa = u.totpSecret.isNotEmpty(); u.verifyLogin = j.get("verify_login")?.asBoolean == true
            u.inviteCode = j.str("invite_code"); u.avatar = j.str("avatar"); users += u
            // seeded balances arrive as deposits, so the asset log explains them
            j.getAsJsonObject("balances")?.entrySet()?.forEach { (acct, coins) -> coins.asJsonObject.entrySet().forEach { (c, v) -> change(u.id, acct, c, v.asDouble, "deposit", "seed") } }
        }
    }

    /** Keeps uploaded bytes and gives the url the stand-in serves them at (GET files/<name>). */
    fun saveImage(p: Part): String {
        val name = "${nextId()}." + p.filename.substringAfterLast('.', "").ifEmpty { p.type.substringAfter('/', "png") }
        images[name] = p.type to p.bytes
        return StubServer.baseUrl + "files/" + name
    }

    fun issueToken(u: User) = UUID.randomUUID().toString().also { tokens[it] = u.id }

    fun bal(uid: Long, account: String, coin: String) = balances.getOrPut(Triple(uid, account, coin)) { Bal() }
    fun balancesOf(uid: Long) = balances.filterKeys { it.first == uid }.map { (k, b) -> Triple(k.second, k.third, b) }

    /** Changes a balance by [amount] available and [frozen] frozen and appends an asset log row; refuses to go below zero. */
    fun change(uid: Long, account: String, coin: String, amount: Double, type: String, remark: String = "", frozen: Double = 0.0): Bal {
        val b = bal(uid, account, coin)
        if (b.available + amount < -1e-9 || b.frozen + frozen < -1e-9) fail(1, "insufficient balance")
        b.available += amount; b.frozen += frozen
        logs += LogRow(nextId(), uid, account, coin, type, amount, b.available + b.frozen, remark, now())
        return b
    }

    /** USDT price of a coin from the tickers (USDT = 1, unknown = 0). */
    fun price(coin: String) = if (coin == "USDT") 1.0 else tickers.find { it.base == coin && it.quote == "USDT" }?.price ?: 0.0

    fun userJson(u: User) = mapOf("user_id" to u.id, "email" to u.email, "nickname" to u.nickname, "avatar" to u.avatar, "uid" to u.uid,
        "balance" to usd(balancesOf(u.id).sumOf { (_, c, b) -> (b.available + b.frozen) * price(c) }),
        "phone" to u.phone, "is_2fa_enabled" to u.twofa, "kyc_status" to u.kycStatus)

    fun now(ms: Long = System.currentTimeMillis()): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date(ms))
}

/** A number as plain text with at most 8 decimals ("10000", "0.5"). */
fun fmt(d: Double): String = BigDecimal.valueOf(d).setScale(8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
/** A USDT value with 2 decimals ("12.50"). */
fun usd(d: Double): String = "%.2f".format(Locale.US, d)

// Stand-in for the exchange backend (not the real server): tickers, favorites per user, announcements.
package com.beltavex.stub

object MarketRoutes : Area {
    /** Favorite symbols per user id, with the time each was added. */
    val favorites = mutableMapOf<Long, LinkedHashMap<String, String>>()
    private fun favs(u: User) = favorites.getOrPut(u.id) { linkedMapOf() }

    override fun reset() {
        favorites.clear()
        Db.seed.arr("users").forEach { j -> j.getAsJsonArray("favorites")?.forEach { favorites.getOrPut(j.num("id").toLong()) { linkedMapOf() }[it.asString] = Db.now() } }
    }

    override fun register() {
        Router.get("api/v1/tickers") { mapOf("list" to Db.tickers.map { it.json() }) }
        Router.get("api/v1/favorites") { r ->
            val f = favs(r.me())
            mapOf("list" to f.map { (s, t) -> mapOf("symbol" to s, "created_at" to t) }, "symbols" to f.keys.toList())
        }
        Router.post("api/v1/favorites") { r ->
            val s = r.s("symbol").uppercase()
            val u = r.me()
            if (Db.tickers.none { it.symbol == s }) fail(1, "unknown symbol")
            favs(u).getOrPut(s) { Db.now() }
            mapOf("symbol" to s)
        }
        Router.delete("api/v1/favorites/{symbol}") { r -> favs(r.me()).remove(r.p("symbol").uppercase()); mapOf("symbol" to r.p("symbol").uppercase()) }
        Router.get("api/v1/announcements") { Db.seed.getAsJsonArray("announcements") }
    }
}

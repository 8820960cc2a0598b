// Stand-in for the exchange backend (not the real server): HTTP + WebSocket on 127.0.0.1, in-memory state from stubs/seed.json.
package com.beltavex.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress

/** An area of the API: registers its routes once, reloads its own state from the seed on every reset. */
interface Area { fun register(); fun reset() {} }

object StubServer {
    // Add an area here (one line); its register() runs once at start, its reset() on every reset().
    private val areas: List<Area> = listOf(ConfigRoutes, AuthRoutes, MarketRoutes, AssetRoutes, ChatRoutes, StockRoutes, InvestRoutes, OrbitRoutes, NotificationRoutes, WalletRoutes, EarnRoutes, TradeRoutes, KycRoutes, AccountRoutes, OtcRoutes, InviteRoutes, InfoRoutes)
    private var server: MockWebServer? = null
    var baseUrl = ""; private set

    @Synchronized fun start(): String {
        if (server != null) return baseUrl
        Router.get("files/{name}") { r -> Db.images[r.p("name")]?.let { (type, bytes) -> MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes)) } ?: MockResponse().setResponseCode(404) }
        areas.forEach { it.register() }
        reset()
        val s = MockWebServer()
        s.dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = Router.dispatch(request) }
        s.start(InetAddress.getByName("127.0.0.1"), System.getProperty("cex.stubPort")?.toIntOrNull() ?: 0)
        server = s; baseUrl = "http://127.0.0.1:${s.port}/"
        System.setProperty("cex.baseUrl", baseUrl)
        println("[stub] exchange backend stand-in listening at $baseUrl")
        return baseUrl
    }

    @Synchronized fun stop() { server?.shutdown(); server = null }

    /** Reloads every piece of state from the seed files (tests call it before each test). */
    fun reset() = synchronized(Db) { Db.reset(); areas.forEach { it.reset() } }

    /** Flips a feature flag (e.g. "maintenance_mode") until the next reset. */
    fun setFlag(name: String, on: Boolean) = synchronized(Db) { Db.features.addProperty(name, on) }

    /** A fresh session token for a user, as a login would give it. */
    fun token(email: String): String = synchronized(Db) { Db.issueToken(Db.users.first { it.email == email }) }

    /** The support agent sends [text] to the user: stored and pushed on the user's sockets. */
    fun pushChat(userId: Long, text: String) = synchronized(Db) { ChatRoutes.post(userId, "agent", text, "text") }
}

class Fail(val code: Int, message: String) : Exception(message)
/** Ends a handler with a non-zero code and [msg] (HTTP 200). */
fun fail(code: Int, msg: String): Nothing = throw Fail(code, msg)

val gson = GsonBuilder().disableHtmlEscaping().create()!!
fun answer(code: Int, msg: String, data: Any?, http: Int = 200): MockResponse = MockResponse().setResponseCode(http)
    .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(mapOf("code" to code, "message" to msg, "data" to data)))

/** Seed files in stubs/ (or the folder in System property "cex.stubDir"). */
object Seed {
    fun file(name: String): JsonObject = JsonParser.parseString(File(System.getProperty("cex.stubDir") ?: "stubs", name).readText()).asJsonObject
}

class Part(val name: String, val filename: String, val type: String, val bytes: ByteArray)

/** One request: path params, query, JSON body, multipart parts and the caller (from the bearer token). */
class Req(val raw: RecordedRequest, private val params: Map<String, String>) {
    val url = "http://stub${raw.path ?: "/"}".toHttpUrl()
    fun p(name: String) = params[name] ?: ""
    fun q(name: String) = url.queryParameter(name)
    val body: JsonObject by lazy { try { JsonParser.parseString(raw.body.clone().readUtf8()).asJsonObject } catch (_: Exception) { JsonObject() } }
    /** A body field (or else a query parameter) as text, "" when absent. */
    fun s(name: String): String = body[name]?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: q(name) ?: ""
    fun d(name: String): Double? = s(name).toDoubleOrNull()
    val user: User? by lazy {
        val t = raw.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()?.ifEmpty { null } ?: q("token")
        Db.tokens[t]?.let { id -> Db.users.find { it.id == id } }
    }
    fun me(): User = user ?: fail(401, "login required")
    val parts: List<Part> by lazy {
        val boundary = raw.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: ""
        if (boundary.isEmpty()) return@lazy emptyList()
        val reader = MultipartReader(raw.body.clone(), boundary)
        generateSequence { reader.nextPart() }.map { pt ->
            val cd = (pt.headers["Content-Disposition"] ?: "").split(";").map { it.trim() }
            fun attr(k: String) = cd.find { it.startsWith("$k=") }?.substringAfter("=")?.trim('"') ?: ""
            Part(attr("name"), attr("filename"), pt.headers["Content-Type"] ?: "application/octet-stream", pt.body.readByteArray())
        }.toList()
    }
}

/** Routes by method and path ("api/v1/x/{id}"); a handler returns the data of a code-0 answer, or a MockResponse as is. */
object Router {
    private class Route(val method: String, val segs: List<String>, val h: (Req) -> Any?)
    private val routes = mutableListOf<Route>()
    fun add(method: String, path: String, h: (Req) -> Any?) { routes += Route(method, path.split('/').filter { it.isNotEmpty() }, h) }
    fun get(path: String, h: (Req) -> Any?) = add("GET", path, h)
    fun post(path: String, h: (Req) -> Any?) = add("POST", path, h)
    fun put(path: String, h: (Req) -> Any?) = add("PUT", path, h)
    fun delete(path: String, h: (Req) -> Any?) = add("DELETE", path, h)

    fun dispatch(r: RecordedRequest): MockResponse {
        // "/a//b?x" -> [a, b]: leading slash stripped, "//" collapsed
        val path = (r.path ?: "/").substringBefore('?').split('/').filter { it.isNotEmpty() }
        val route = routes.filter { rt -> rt.method == r.method && rt.segs.size == path.size && rt.segs.indices.all { rt.segs[it].startsWith("{") || rt.segs[it] == path[it] } }
            .minByOrNull { rt -> rt.segs.count { it.startsWith("{") } }
            ?: return answer(404, "no route ${r.method} ${path.joinToString("/")}", null, 404).also { println("[stub] no route ${r.method} ${r.path}") }
        val params = route.segs.indices.filter { route.segs[it].startsWith("{") }.associate { route.segs[it].trim('{', '}') to java.net.URLDecoder.decode(path[it], "UTF-8") }
        return try {
            when (val out = synchronized(Db) { route.h(Req(r, params)) }) { is MockResponse -> out; else -> answer(0, "", out) }
        } catch (f: Fail) { answer(f.code, f.message ?: "", null) } catch (e: Exception) { e.printStackTrace(); answer(500, e.toString(), null) }
    }
}

/** JSON seed value helpers. */
fun JsonObject.str(k: String, def: String = "") = get(k)?.takeIf { !it.isJsonNull }?.asString ?: def
fun JsonObject.num(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
fun JsonObject.arr(k: String): List<JsonObject> = get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map(JsonElement::getAsJsonObject) ?: emptyList()

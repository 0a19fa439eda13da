// Stands in for the app's backend (the API host https://api.sample.example/ and the file hosts the code
// names): an in-memory server on 127.0.0.1, loaded from seed.json, answering in the API's envelope.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/** A refusal: answered as the envelope {code, message} without data. */
class Refused(val code: Int, override val message: String) : Exception(message)

/**
 * One request: the caller (null without a valid token), its query and form parameters and its uploaded
 * [files] by part name (a file part's parameter is its file name).
 */
class Call(private val caller: User?, val params: Map<String, String>, val files: Map<String, ByteArray> = emptyMap()) {
    val user: User get() = caller!!
    fun param(name: String): String = params[name] ?: throw Refused(400, "缺少参数 $name")
    fun int(name: String, default: Int) = params[name]?.toIntOrNull() ?: default

    /** The page of [items] asked for by `page` (from 1) and `pageSize`. */
    fun <T> page(items: List<T>): List<T> {
        val size = int("pageSize", 20)
        return items.drop((int("page", 1) - 1).coerceAtLeast(0) * size).take(size)
    }
}

class Route(val auth: Boolean, val handler: (Call) -> Any?)

/**
 * Start with `StubServer().start()`: it listens on 127.0.0.1 and sets the system property
 * `app.hosts` so that lib_http's client sends the hosts in [HOSTS] here. Routes are kept in
 * [routes] by "METHOD path"; each area adds its own in an extension function called from init.
 * A handler returns the envelope's data (or a whole [MockResponse]) or throws [Refused].
 */
class StubServer(seed: File = File("stubs/server/seed.json")) : Dispatcher() {
    val gson: Gson = GsonBuilder().create()
    val store: Store = gson.fromJson(seed.readText(), Store::class.java)
    val tokens = mutableMapOf<String, String>()
    val routes = mutableMapOf<String, Route>()

    /** The answers of the captchas issued, by token, and the SMS codes sent, by phone (the SMS gateway's part). */
    val imageCodes = mutableMapOf<String, String>()
    val smsCodes = mutableMapOf<String, String>()

    /** Added to the local clock: lets a test put the server's clock elsewhere. */
    var clockOffset = 0L
    private val server = MockWebServer()
    private var seq = 0

    init {
        store.goods.forEach { it.startTimestamp = now() + it.startsIn * 1000 }
        userRoutes()
        orderRoutes()
        collectRoutes()
        commonRoutes()
        profileRoutes()
        addressRoutes()
        teamRoutes()
        accountRoutes()
        homeRoutes()
        exchangeRoutes()
        loginRoutes()
        modelRoutes()
    }

    fun route(method: String, path: String, auth: Boolean = true, handler: (Call) -> Any?) {
        routes["$method $path"] = Route(auth, handler)
    }

    fun now() = System.currentTimeMillis() + clockOffset
    fun format(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))
    fun nextId(prefix: String) = prefix + now() + (++seq)
    fun issueToken(user: User) = UUID.randomUUID().toString().also { tokens[it] = user.id }
    fun userOf(token: String?) = tokens[token]?.let { id -> store.users.first { it.id == id } }

    fun start(): StubServer {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("app.hosts", HOSTS.joinToString(",") { "$it=127.0.0.1:${server.port}" })
        return this
    }

    fun stop() {
        System.clearProperty("app.hosts")
        server.shutdown()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val route = routes["${request.method} ${url.encodedPath.trimStart('/')}"]
            ?: return MockResponse().setResponseCode(404)
        val type = request.getHeader("Content-Type").orEmpty()
        val parts = if (type.startsWith("multipart/")) multipart(type, request.body.readByteArray()) else emptyList()
        val params = url.queryParameterNames.associateWith { url.queryParameter(it).orEmpty() } +
            (if (parts.isEmpty()) form(request.body.readUtf8()) else parts.associate { it.first to it.second })
        val files = parts.filter { it.third != null }.associate { it.first to it.third!! }
        val result = synchronized(this) {
            try {
                expireOrders()
                val user = userOf(request.getHeader("Authorization")?.removePrefix("Bearer "))
                if (route.auth && user == null) throw Refused(401, "请先登录")
                route.handler(Call(user, params, files))
                    .let { it as? MockResponse ?: Envelope(200, "success", it) }
            } catch (e: Refused) {
                Envelope(e.code, e.message, null)
            }
        }
        return result as? MockResponse
            ?: MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(result))
    }

    private fun form(body: String) = body.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    /** Each part as (name, value or file name, the file's bytes or null). */
    private fun multipart(type: String, body: ByteArray) =
        MultipartReader(Buffer().write(body), type.substringAfter("boundary=")).use { reader ->
            generateSequence { reader.nextPart() }.map { part ->
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = disposition.substringAfter("name=\"").substringBefore('"')
                val file = disposition.substringAfter("filename=\"", "").substringBefore('"')
                if ("filename=" in disposition) Triple(name, file, part.body.readByteArray())
                else Triple(name, part.body.readUtf8(), null)
            }.toList()
        }

    class Envelope(val code: Int, val message: String, val data: Any?)

    companion object {
        val HOSTS = listOf("api.sample.example", "models.example", "video-cdn.example")
    }
}

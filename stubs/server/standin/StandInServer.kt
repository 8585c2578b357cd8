/*
 * Stand-in for the app's backend, which cannot be had: a small JDK HTTP server on 127.0.0.1 that answers every
 * endpoint the app calls by computing from its data files (stubs/server/data) and the request: config, pages and
 * the update file, channel modules, categories, search, filters, ranks, video detail (AES, as the app decrypts it),
 * play URLs and HLS, covers, accounts, favourites, feedback, referrals, crash and analytics uploads (kept in memory
 * so a test can read them back). The app segment after /vc/api/ differs between call sites: any is accepted.
 * Run: see README; a test starts it with StandInServer.start().
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

object StandInServer {
    const val PORT = 18931
    const val PAGE_SIZE = 10
    val base = "http://127.0.0.1:$PORT"
    /** The same server under another host name: the config's backup domain. */
    val backup = "http://localhost:$PORT"
    /** The app's detail key (app.api.AesDecryptor). */
    private val DETAIL_KEY = "bm-detail-key-16".toByteArray()

    private val dataDir = File(System.getProperty("standin.data", "stubs/server/data"))
    private val gson = Gson()
    private var server: HttpServer? = null

    /** The config as published; a test may change it (a new version, say) while the server runs. */
    lateinit var config: JsonObject
    lateinit var videos: List<JsonObject>
    private lateinit var filters: JsonArray
    private lateinit var referrals: JsonObject
    private val users = mutableMapOf<String, JsonObject>()
    private val favorites = mutableMapOf<String, MutableSet<Int>>()

    /** What the app posted, for tests to read back. */
    val feedback = CopyOnWriteArrayList<JsonObject>()
    val crashes = CopyOnWriteArrayList<JsonObject>()
    val analytics = CopyOnWriteArrayList<JsonObject>()

    /** The update package offered at latestApkURL. */
    val updateFile = ByteArray(300 * 1024) { (it * 31 % 251).toByte() }

    @Synchronized
    fun start() {
        if (server != null) return
        config = read("config.json").asJsonObject
        videos = read("videos.json").asJsonArray.map { it.asJsonObject }
        filters = read("filter.json").asJsonArray
        referrals = read("referrals.json").asJsonObject
        users.clear()
        read("users.json").asJsonArray.forEach { users[it.asJsonObject["username"].asString] = it.asJsonObject }
        favorites.clear()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
            createContext("/") { ex -> ex.use { handle(it) } }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun read(name: String) = JsonParser.parseString(File(dataDir, name).readText())

    private fun handle(ex: HttpExchange) {
        val raw = ex.requestURI.rawPath
        val seg = raw.split('/').drop(1).map { URLDecoder.decode(it, "UTF-8") }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        when {
            raw == "/config.json" ->
                send(ex, 200, "application/json", config.toString().replace("{base}", base).replace("{backup}", backup))
            raw == "/api/yinsi.html" || raw == "/api/yonghu.html" ->
                send(ex, 200, "text/html; charset=utf-8", File(dataDir, seg[1]).readText())
            raw == "/download/app-update.apk" -> send(ex, 200, "application/vnd.android.package-archive", updateFile)
            raw.startsWith("/vc/api/assets/photo/cover/") -> send(ex, 200, "image/png", cover(seg.last().substringBefore('.').toInt()))
            raw.startsWith("/hls/") -> hls(ex, seg)
            raw == "/gettuijian" -> sendJson(ex, JsonObject().apply {
                add("responseData", JsonObject().apply { addProperty("renshu", referred(form(body)["biaoshifu"]).size()) })
            })
            raw == "/crash/upload" -> { crashes += obj(body); ok(ex) }
            raw == "/analytics/upload" -> { analytics += obj(body); ok(ex) }
            seg.size >= 3 && seg[0] == "vc" && seg[1] == "api" -> api(ex, seg.drop(2), body, query)
            else -> send(ex, 404, "text/plain", "not found")
        }
    }

    /** /vc/api/<rest>: rest[0] is the app segment, or search/rank/recommend-by-video followed by it. */
    private fun api(ex: HttpExchange, rest: List<String>, body: String, query: Map<String, String>) {
        when (rest[0]) {
            "search" -> search(ex, rest.drop(2))
            // Rank rows carry the video's category under "type".
            "rank" -> sendJson(ex, list(rank(rest[2].removeSuffix(".json"))).onEach { it.asJsonObject.addProperty("type", it.asJsonObject["typeName"].asString) })
            "recommend-by-video" -> {
                val id = rest[2].toInt()
                val type = video(id)?.get("typeName")?.asString
                sendJson(ex, list(videos.filter { it["typeName"].asString == type }))
            }
            else -> app(ex, rest.drop(1), body, query)
        }
    }

    /** /vc/api/<app>/<path>. */
    private fun app(ex: HttpExchange, path: List<String>, body: String, query: Map<String, String>) {
        val p = path.joinToString("/")
        when {
            p == "filter.json" -> sendJson(ex, filters)
            p.startsWith("category/") -> {
                val page = path[2].removeSuffix(".json").toInt()
                sendJson(ex, list(page(videos.filter { path[1] == "全部" || it["typeName"].asString == path[1] || it["subTypeName"].asString == path[1] }, page)))
            }
            p.startsWith("video/detail/") -> video(path[2].toInt())?.let { send(ex, 200, "text/plain", encrypt(item(it).toString())) }
                ?: send(ex, 404, "text/plain", "no such video")
            p.startsWith("video/playurl/") -> sendJson(ex, JsonObject().apply {
                addProperty("code", 0)
                add("data", JsonObject().apply { addProperty("url", "$base/hls/${path[2]}/${path[3]}/index.m3u8") })
            })
            p == "video/click" -> {
                video(obj(body)["videoId"].asInt)?.let { it.addProperty("views", it["views"].asInt + 1) }
                ok(ex)
            }
            p == "user/login" -> login(ex, obj(body))
            p == "user/register" -> register(ex, obj(body))
            p == "user/favorites" -> sendJson(ex, list(favorites[query["uid"]].orEmpty().mapNotNull { video(it) }))
            p == "user/favorite/add" || p == "user/favorite/remove" -> {
                val req = obj(body)
                val set = synchronized(favorites) { favorites.getOrPut(req["uid"].asString) { linkedSetOf() } }
                if (p.endsWith("add")) set += req["videoId"].asInt else set -= req["videoId"].asInt
                ok(ex)
            }
            p == "feedback" || p == "app-feedback" -> { feedback += obj(body); ok(ex) }
            p == "user/get-recommend-count" -> sendJson(ex, JsonObject().apply {
                addProperty("code", 0)
                val n = referred(obj(body)["deviceCode"]?.asString).size()
                add("data", JsonObject().apply { addProperty("recommendCount", n); addProperty("adFreeDays", n) })
            })
            p == "user/recommend-list" -> sendJson(ex, JsonObject().apply {
                addProperty("code", 0)
                add("data", referred(obj(body)["deviceCode"]?.asString))
            })
            p.endsWith(".json") && path.size == 1 -> sendJson(ex, modules(p.removeSuffix(".json")))
            else -> send(ex, 404, "text/plain", "not found")
        }
    }

    /** A channel page: its modules, each of a kind the app's module views draw. */
    private fun modules(channel: String): JsonArray {
        val pool = if (channel == "推荐") videos else videos.filter { it["typeName"].asString == channel }
        fun module(kind: String, title: String, items: List<JsonObject>) = JsonObject().apply {
            addProperty("mokuaiming", kind)
            addProperty("title", title)
            add("data", list(items))
        }
        val byScore = pool.sortedByDescending { it["score"].asDouble }
        val byDate = pool.sortedByDescending { it["updatedtime"].asString }
        return JsonArray().apply {
            if (pool.isEmpty()) return@apply
            add(module("轮播图", "精选", byScore.take(5)))
            if (channel == "推荐") add(module("最近观看", "最近观看", emptyList()))
            add(module("1行3列半", "热播", pool.sortedByDescending { it["views"].asInt }.take(6)))
            add(module("3行2列", "高分推荐", byScore.take(6)))
            add(module("2行4列", "最近更新", byDate.take(8)))
            add(module("图文行", "猜你喜欢", byDate.drop(2).take(4)))
            add(module("3行all列", "全部$channel", pool))
        }
    }

    /** A rank: the overall one by views (热播榜), else the category's videos by score. */
    private fun rank(name: String): List<JsonObject> = when (name) {
        "热播榜" -> videos.sortedByDescending { it["views"].asInt }
        else -> videos.filter { it["typeName"].asString == name }.sortedByDescending { it["score"].asDouble }
    }.take(20)

    /** /search/<app>/<query>//////1.json, or /search/<app>//<main>/<sub>/<sort>/<region>/<year>/<page>.json. */
    private fun search(ex: HttpExchange, args: List<String>) {
        if (args[0].isNotEmpty()) {
            val q = args[0]
            sendJson(ex, list(videos.filter { q in it["videoName"].asString || q in it["blurb"].asString }))
            return
        }
        val channel = filters.map { it.asJsonObject }.firstOrNull { it["id"].asInt == args[1].toIntOrNull() }
        val child = channel?.getAsJsonArray("children")?.map { it.asJsonObject }?.firstOrNull { it["id"].asInt == args[2].toIntOrNull() }
        var hits = videos.filter { v ->
            (channel == null || v["typeName"].asString == channel["name"].asString) &&
                (child == null || child["name"].asString == "全部" || v["subTypeName"].asString == child["name"].asString) &&
                (args[4].isEmpty() || args[4] == "全部" || v["region"].asString == args[4]) &&
                (args[5].isEmpty() || args[5] == "全部" || v["year"].asString == args[5])
        }
        hits = when (args[3]) {
            "最热" -> hits.sortedByDescending { it["views"].asInt }
            "评分" -> hits.sortedByDescending { it["score"].asDouble }
            else -> hits.sortedByDescending { it["updatedtime"].asString }
        }
        sendJson(ex, list(page(hits, args[6].removeSuffix(".json").toInt())))
    }

    private fun login(ex: HttpExchange, req: JsonObject) {
        val user = users[req["username"]?.asString]
        if (user == null || user["password"].asString != req["password"]?.asString) {
            return sendJson(ex, result(1, "用户名或密码错误"))
        }
        sendJson(ex, result(0, "登录成功").apply { add("data", JsonObject().apply { addProperty("uid", user["uid"].asString) }) })
    }

    private fun register(ex: HttpExchange, req: JsonObject) {
        val name = req["username"]?.asString.orEmpty()
        val password = req["password"]?.asString.orEmpty()
        synchronized(users) {
            when {
                name.isBlank() || password.isBlank() -> sendJson(ex, result(1, "用户名和密码不能为空"))
                name in users -> sendJson(ex, result(1, "用户名已存在"))
                else -> {
                    users[name] = JsonObject().apply {
                        addProperty("username", name); addProperty("password", password); addProperty("uid", (1000 + users.size + 1).toString())
                    }
                    sendJson(ex, result(0, "注册成功"))
                }
            }
        }
    }

    /** /hls/<id>/<episode>/index.m3u8 and its segments; every other segment carries a PNG header in front of the TS data. */
    private fun hls(ex: HttpExchange, seg: List<String>) {
        val file = seg.last()
        if (file == "index.m3u8") {
            val list = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n")
            repeat(3) { list.append("#EXTINF:2.0,\nseg$it.ts\n") }
            return send(ex, 200, "application/vnd.apple.mpegurl", list.append("#EXT-X-ENDLIST\n").toString())
        }
        val n = file.removePrefix("seg").removeSuffix(".ts").toIntOrNull() ?: return send(ex, 404, "text/plain", "not found")
        val ts = ByteArray(188 * 8) { if (it % 188 == 0) 0x47 else if (it % 188 == 1) 0x1F else 0xFF.toByte() }
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D)
        send(ex, 200, "video/mp2t", if (n % 2 == 0) png + ts else ts)
    }

    /** A cover: one solid colour per video. */
    private fun cover(id: Int): ByteArray {
        val img = BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = java.awt.Color.getHSBColor((id * 0.13f) % 1f, 0.5f, 0.85f)
        g.fillRect(0, 0, 120, 160)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** A video as the app reads it: its data, cover path and episode list. */
    private fun item(v: JsonObject) = v.deepCopy().apply {
        val id = v["videoId"].asInt
        addProperty("name", v["videoName"].asString)
        addProperty("fengmiantu", "vc/api/assets/photo/cover/${id % 100}/$id.webp")
        add("playUrlList", JsonArray().apply {
            for (ep in 0 until v["episodes"].asInt) add(JsonObject().apply {
                addProperty("name", "第${ep + 1}集")
                // A video marked urlsOnRequest lists its episodes without URLs (video/playurl gives them).
                addProperty("url", if (v["urlsOnRequest"]?.asBoolean == true) "" else "$base/hls/$id/$ep/index.m3u8")
            })
        })
    }

    private fun list(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(item(it)) } }

    private fun page(items: List<JsonObject>, page: Int) = items.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)

    fun video(id: Int) = videos.firstOrNull { it["videoId"].asInt == id }

    private fun referred(deviceCode: String?): JsonArray = referrals.getAsJsonArray(deviceCode.orEmpty()) ?: JsonArray()

    private fun encrypt(plain: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(DETAIL_KEY, "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain.toByteArray()))
    }

    private fun obj(body: String): JsonObject = try { JsonParser.parseString(body).asJsonObject } catch (e: Exception) { JsonObject() }

    private fun form(body: String) = body.split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun result(code: Int, msg: String) = JsonObject().apply { addProperty("code", code); addProperty("msg", msg) }

    private fun ok(ex: HttpExchange) = sendJson(ex, result(0, "ok"))

    private fun sendJson(ex: HttpExchange, json: Any) = send(ex, 200, "application/json; charset=utf-8", gson.toJson(json))

    private fun send(ex: HttpExchange, code: Int, type: String, body: String) = send(ex, code, type, body.toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.write(body)
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("stand-in server on $base")
        Thread.currentThread().join()
    }
}

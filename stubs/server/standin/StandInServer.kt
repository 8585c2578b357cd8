/*
 * Stand-in for the app's backend, which cannot be had: a small JDK HTTP server on 127.0.0.1 that answers the
 * endpoints the app calls by computing from its data files (stubs/server/data) and the request.
 * Run: mvn -q test-compile exec:java (see README), or start it from a test with StandInServer.start().
 */
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object StandInServer {
    const val PORT = 18931
    val base = "http://127.0.0.1:$PORT"
    /** The same server under another host name: the config's backup domain. */
    val backup = "http://localhost:$PORT"

    private val dataDir = File(System.getProperty("standin.data", "stubs/server/data"))
    private var server: HttpServer? = null

    /** The config as published; a test may change it (a new version, say) while the server runs. */
    lateinit var config: JsonObject

    /** The update package offered at latestApkURL. */
    val updateFile = ByteArray(300 * 1024) { (it * 31 % 251).toByte() }

    @Synchronized
    fun start() {
        if (server != null) return
        config = JsonParser.parseString(File(dataDir, "config.json").readText()).asJsonObject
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

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        when {
            path == "/config.json" ->
                send(ex, 200, "application/json", config.toString().replace("{base}", base).replace("{backup}", backup).toByteArray())
            path == "/api/yinsi.html" || path == "/api/yonghu.html" ->
                send(ex, 200, "text/html; charset=utf-8", File(dataDir, path.removePrefix("/api/")).readBytes())
            path == "/download/app-update.apk" -> send(ex, 200, "application/vnd.android.package-archive", updateFile)
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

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

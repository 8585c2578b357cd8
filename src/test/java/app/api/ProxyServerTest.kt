/*
 * Checks ProxyServer against a JDK HttpServer on a free loopback port serving a master playlist, a
 * media playlist with a key line, one segment and its key from an in-memory map. Each test asks
 * the shared ProxyServer to proxify an origin URL, reads the rewritten playlist through the proxy
 * and follows its links with plain HttpURLConnection calls. The origin starts once for the class
 * and stops after all tests.
 */
package app.api

import com.sun.net.httpserver.HttpServer
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL

class ProxyServerTest {
    companion object {
        /**
         * 376 bytes where indexes 0 and 188 hold 0x47 and every other byte is its index modulo 7.
         */
        private val ts = ByteArray(376) { if (it % 188 == 0) 0x47 else (it % 7).toByte() }
        private val key = ByteArray(16) { (it * 13).toByte() }
        private lateinit var origin: HttpServer
        private lateinit var base: String

        @BeforeClass @JvmStatic
        fun startOrigin() {
            // Port 0 lets the system pick a free port, which base reads back after start.
            origin = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 1, 2, 3)
            val files = mapOf(
                "/master.m3u8" to "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nv/index.m3u8\n".toByteArray(),
                "/v/index.m3u8" to "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"k.key\"\n#EXTINF:2,\nseg0.ts\n".toByteArray(),
                "/v/seg0.ts" to png + ts,
                "/v/k.key" to key
            )
            origin.createContext("/") { ex ->
                val body = files[ex.requestURI.path]
                // A length of -1 sends the 404 with no body; the 200 announces the exact length
                // before writing.
                if (body == null) ex.sendResponseHeaders(404, -1) else {
                    ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.write(body)
                }
                ex.close()
            }
            origin.start()
            base = "http://127.0.0.1:${origin.address.port}"
        }

        @AfterClass @JvmStatic
        fun stopOrigin() = origin.stop(0)

        private fun get(url: String): Pair<Int, ByteArray> {
            val c = URL(url).openConnection() as HttpURLConnection
            // HttpURLConnection throws from inputStream for codes of 400 and up, so the body then
            // comes from errorStream, which may be null and becomes an empty array.
            return c.responseCode to ((if (c.responseCode < 400) c.inputStream else c.errorStream)?.readBytes() ?: ByteArray(0))
        }
    }

    @Test
    fun proxiedPlaylistStripsThePngHeaderAndPassesTheKey() {
        val proxied = ProxyServer.getInstance().proxify("$base/v/index.m3u8")
        assertTrue(proxied, proxied.startsWith("http://127.0.0.1:") && proxied.contains("/playlist?u="))
        val (code, body) = get(proxied)
        assertEquals(200, code)
        val lines = String(body).lines()
        val keyLine = lines.first { it.startsWith("#EXT-X-KEY") }
        // The key URI is read from between the quotes after URI=, where the proxy put its
        // rewritten link.
        val keyUrl = keyLine.substringAfter("URI=\"").substringBefore('"')
        val segUrl = lines.first { it.startsWith("http") }
        assertTrue(segUrl.contains("/fetch?u="))
        // The origin serves png followed by ts, and the proxied segment must return ts alone, byte
        // for byte.
        assertArrayEquals(ts, get(segUrl).second)
        // The key must pass through the proxy unchanged.
        assertArrayEquals(key, get(keyUrl).second)
    }

    @Test
    fun masterPlaylistVariantIsRewrittenAsAPlaylist() {
        val proxied = ProxyServer.getInstance().proxify("$base/master.m3u8")
        // The variant line must point at /playlist rather than /fetch, so its own segment lines
        // get rewritten too, as the next assertion shows.
        val variant = String(get(proxied).second).lines().first { it.startsWith("http") }
        assertTrue(variant, variant.contains("/playlist?u="))
        assertTrue(String(get(variant).second).contains("/fetch?u="))
    }

    @Test
    fun pingUnknownPathAndMissingTarget() {
        // start() is called here because this test uses server.port directly instead of a proxify
        // result.
        val server = ProxyServer.getInstance().apply { start() }
        val root = "http://127.0.0.1:${server.port}"
        assertEquals("ok", String(get("$root/ping").second))
        val c = URL("$root/nothing").openConnection() as HttpURLConnection
        assertEquals(404, c.responseCode)
        assertEquals("Not Found", c.responseMessage)
        // /fetch without a u parameter gives 400, and a u that the origin answers with 404 gives
        // 502.
        assertEquals(400, get("$root/fetch").first)
        assertEquals(502, get("$root/fetch?u=" + java.net.URLEncoder.encode("$base/none.ts", "UTF-8")).first)
    }
}

/*
 * Runs a loopback HTTP server that relays HLS playlists and segments and strips a PNG signature
 * placed before MPEG-TS data. proxify probes a playlist once through checkPlaylist, probeSegment
 * and findTsStart, and caches the result per URL in needsProxyCache. When stripping is needed, it
 * returns a /playlist URL on this server. handleSocket sends /playlist to proxyPlaylist, which
 * rewrites each URI into a local /fetch or /playlist URL built from port. It sends /fetch to
 * proxySegment, which streams the body as chunked output after skipping the prefix. start must
 * bind before any proxy URL is built.
 */
package app.api;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ProxyServer {

    public ServerSocket serverSocket;

    /**
     * Stays -1 until start binds the socket; every proxy URL built by fetchProxyUrl and
     * playlistProxyUrl embeds this value.
     */
    public int port = -1;

    /**
     * Volatile because start sets it while acceptLoop reads it on the accept thread and proxify
     * reads it without the lock.
     */
    public volatile boolean running = false;

    /**
     * One thread runs acceptLoop; each accepted connection then gets its own thread from the
     * cached clientExecutor pool.
     */
    public ExecutorService acceptExecutor = Executors.newSingleThreadExecutor();

    public ExecutorService clientExecutor = Executors.newCachedThreadPool();

    /**
     * Relays playlists and segments with OkHttp's default timeouts, unlike probeClient below,
     * whose short timeouts bound how long proxify can block.
     */
    public OkHttpClient client = new OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .build();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    public volatile static ProxyServer instance;

    public OkHttpClient probeClient = new OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .callTimeout(3, TimeUnit.SECONDS)
            .build();

    /**
     * Key is the origin playlist URL and value is whether its segments carry the PNG prefix. A
     * probe that throws is not stored, so the next proxify call probes again.
     */
    public final ConcurrentHashMap<String, Boolean> needsProxyCache = new ConcurrentHashMap<String, Boolean>();

    public static ProxyServer getInstance() {
        if (instance == null) {
            synchronized (ProxyServer.class) {
                if (instance == null) {
                    instance = new ProxyServer();
                }
            }
        }
        return instance;
    }

    public ProxyServer() {
    }

    /**
     * Accept errors are swallowed and the loop retries as long as running stays true.
     */
    public final void acceptLoop() {
        while (running) {
            try {
                final Socket client = serverSocket.accept();
                clientExecutor.execute(new Runnable() {
                    public void run() {
                        handleSocket(client);
                    }
                });
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads only the request line, then skips header lines up to the blank line; any request body
     * is ignored. Any exception, including an upstream failure, ends with the socket closed and no
     * further reply.
     */
    public final void handleSocket(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
                String requestLine = reader.readLine();
                if (requestLine == null) {
                    return;
                }
                while (true) {
                    String headerLine = reader.readLine();
                    if (headerLine == null || headerLine.length() <= 0) {
                        break;
                    }
                }
                String path = "";
                // For "GET /fetch?u=abc HTTP/1.1" the split yields "/fetch?u=abc" at index 1.
                // Matching uses startsWith, so "/pingx" is also answered as a ping.
                String[] parts = requestLine.split(" ");
                if (parts.length >= 2) {
                    path = parts[1];
                    if (path.startsWith("/playlist")) {
                        String target = queryParam(path, "u");
                        proxyPlaylist(out, target);
                    } else if (path.startsWith("/fetch")) {
                        String target = queryParam(path, "u");
                        proxySegment(out, target);
                    } else if (path.startsWith("/ping")) {
                        writeResponse(out, 200, "text/plain", "ok");
                    } else {
                        writeError(out, 404, "Not Found");
                    }
                } else {
                    writeError(out, 400, "Bad Request");
                }
            } finally {
                // Nested finally blocks close the output, then the input, then the socket, even if
                // an earlier close throws.
                try {
                    if (out != null) out.close();
                } finally {
                    if (in != null) in.close();
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                client.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Loads the whole origin playlist into memory, rewrites it and replies with the HLS MIME type.
     * A missing u gives 400 and a non-2xx origin gives 502 carrying the upstream code; network
     * errors propagate to handleSocket.
     */
    public final void proxyPlaylist(OutputStream out, String originUrl) throws IOException {
        if (originUrl == null) {
            writeError(out, 400, "Missing origin url");
            return;
        }
        Request req = new Request.Builder().url(originUrl).get().build();
        Response originResp = client.newCall(req).execute();
        try {
            if (!originResp.isSuccessful()) {
                writeError(out, 502, "Upstream error: " + originResp.code());
                return;
            }
            // A missing body is treated as an empty playlist.
            String m3u8 = originResp.body() != null ? originResp.body().string() : "";
            String rewritten = rewritePlaylist(m3u8, originUrl);
            writeResponse(out, 200, "application/vnd.apple.mpegurl", rewritten);
        } finally {
            originResp.close();
        }
    }

    public final void proxySegment(OutputStream out, String segUrl) throws IOException {
        if (segUrl == null) {
            writeError(out, 400, "Missing target url");
            return;
        }
        Request req = new Request.Builder().url(segUrl).get().build();
        Response originResp = client.newCall(req).execute();
        try {
            if (!originResp.isSuccessful()) {
                writeError(out, 502, "Upstream error: " + originResp.code());
                return;
            }
            ResponseBody body = originResp.body();
            if (body == null) {
                writeError(out, 502, "Empty upstream body");
                return;
            }

            String contentType = originResp.header("Content-Type", "");
            contentType = contentType.toLowerCase(Locale.US);

            // isKey only picks the Content-Type of the reply; key and segment bytes are streamed
            // the same way. The URL test matches "key" anywhere, including in the query string.
            boolean isKey = contentType.contains("application/octet-stream") || segUrl.contains("key") || segUrl.endsWith(".key");
            // 流式透传并跳过 PNG 头（与 probeSegment 一致，只看 PNG 签名；密钥不以它开头），避免一次性读入大内存
            InputStream ins = body.byteStream();
            // Only the first 1024 bytes are checked for the signature. Example: a PNG header with
            // the first 0x47 at offset 300 sends bytes 300 to 1023 as one chunk of 724 (hex 2d4),
            // then pipes the rest.
            byte[] buf = readUpTo(ins, 1024);
            int start = findTsStart(buf);
            // Status 200 is committed before the remaining body is read, so a later upstream
            // failure can only cut the stream short.
            writeStreamHeader(out, isKey ? "application/octet-stream" : "video/MP2T");
            // Skips empty output, because a zero-length chunk would be read as the end of the
            // body.
            if (start < buf.length) {
                writeChunk(out, buf, start, buf.length - start);
            }
            pipe(ins, out);
            writeChunkTerminator(out);
        } finally {
            originResp.close();
        }
    }

    public final String rewritePlaylist(String m3u8, String originUrl) {
        String[] lines = m3u8.split("\n");
        StringBuilder sb = new StringBuilder();
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("#") && line.contains("URI=\"")) {
                int idx = line.indexOf("URI=");
                if (idx >= 0) {
                    // Only the first quoted value after URI= on a line is rewritten.
                    int start = line.indexOf('"', idx);
                    int end = line.indexOf('"', start + 1);
                    if (start > 0 && end > start) {
                        String uri = line.substring(start + 1, end);
                        String abs = resolveUrl(originUrl, uri);
                        // Absolute URLs containing ".m3u8" go back through /playlist so nested
                        // playlists are rewritten too; everything else goes through /fetch.
                        String prox = abs.contains(".m3u8") ? playlistProxyUrl(abs) : fetchProxyUrl(abs);
                        line = line.substring(0, start + 1) + prox + line.substring(end);
                    }
                }
                sb.append(line).append('\n');
            } else if (line.startsWith("#")) {
                sb.append(line).append('\n');
            } else if (!line.isEmpty()) {
                String abs = resolveUrl(originUrl, line);
                String prox = abs.contains(".m3u8") ? playlistProxyUrl(abs) : fetchProxyUrl(abs);
                sb.append(prox).append('\n');
            } else {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Resolves relative references by java.net.URL rules; if the base or the result cannot be
     * parsed, the input uri is returned unchanged.
     */
    public final String resolveUrl(String baseAbsUrl, String uri) {
        try {
            URL base = new URL(baseAbsUrl);
            URL abs = new URL(base, uri);
            return abs.toString();
        } catch (Exception e) {
            return uri;
        }
    }

    /**
     * Encoding packs the whole origin URL into one query value, which queryParam decodes back.
     */
    public final String fetchProxyUrl(String originUrl) {
        try {
            String enc = java.net.URLEncoder.encode(originUrl, "UTF-8");
            return String.format(Locale.US, "http://127.0.0.1:%d/fetch?u=%s", port, enc);
        } catch (java.io.UnsupportedEncodingException e) {
            return String.format(Locale.US, "http://127.0.0.1:%d/fetch?u=%s", port, originUrl);
        }
    }

    /**
     * Sends a complete response with Content-Length counted in UTF-8 bytes rather than characters.
     * Any code other than 200, 400 and 404 gets the reason phrase "Bad Gateway".
     */
    public final void writeResponse(OutputStream out, int code, String mime, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        String reason = code == 200 ? "OK" : code == 400 ? "Bad Request" : code == 404 ? "Not Found" : "Bad Gateway";
        sb.append("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
        sb.append("Content-Type: ").append(mime).append("\r\n");
        sb.append("Content-Length: ").append(data.length).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.flush();
    }

    public final void writeError(OutputStream out, int code, String msg) throws IOException {
        // The body repeats the code, for example "502 Upstream error: 403".
        writeResponse(out, code, "text/plain", code + " " + msg);
    }

    /**
     * Declares chunked encoding, so the body must follow as writeChunk calls ending with
     * writeChunkTerminator.
     */
    public final void writeStreamHeader(OutputStream out, String mime) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 200 OK\r\n");
        sb.append("Content-Type: ").append(mime).append("\r\n");
        sb.append("Transfer-Encoding: chunked\r\n");
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    public final void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[64 * 1024];
        int n;
        // Each read becomes one chunk of at most 64 KiB; the loop stops at end of stream.
        while ((n = in.read(buf)) > 0) {
            writeChunk(out, buf, 0, n);
        }
    }

    public final void writeChunk(OutputStream out, byte[] data, int off, int len) throws IOException {
        // The chunk size is written in hex, as HTTP chunked encoding requires; 65536 bytes becomes
        // "10000".
        String size = Integer.toHexString(len);
        out.write((size + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(data, off, len);
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    public final void writeChunkTerminator(OutputStream out) throws IOException {
        out.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    public final String queryParam(String path, String name) {
        int q = path.indexOf('?');
        if (q < 0) return null;
        String qs = path.substring(q + 1);
        String[] pairs = qs.split("&");
        for (String pair : pairs) {
            int sep = pair.indexOf('=');
            if (sep > 0) {
                String k = pair.substring(0, sep);
                String v = pair.substring(sep + 1);
                if (k.equals(name)) {
                    try { return java.net.URLDecoder.decode(v, "UTF-8"); } catch (Exception e) { return v; }
                }
            }
        }
        return null;
    }

    public final byte[] readUpTo(InputStream in, int maxBytes) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int total = 0;
        int chunk = 4096;
        byte[] tmp = new byte[chunk];
        // Loops because one read may return fewer bytes than asked; the result is shorter than
        // maxBytes when the stream ends first.
        while (total < maxBytes) {
            int r = in.read(tmp, 0, Math.min(chunk, maxBytes - total));
            if (r <= 0) break;
            baos.write(tmp, 0, r);
            total += r;
            if (total >= maxBytes) break;
        }
        return baos.toByteArray();
    }

    // If the data starts with a PNG signature, returns the offset of the first TS sync byte (0x47)
    // after it (or the data length if none); otherwise 0.
    public final int findTsStart(byte[] data) {
        // Fewer than 8 bytes cannot hold the signature, so the data is treated as having no
        // prefix.
        if (data.length < 8) return 0;
        int i = 0;
        if ((data[i++] & 0xff) == 0x89 && (data[i++] & 0xff) == 0x50 && (data[i++] & 0xff) == 0x4E && (data[i++] & 0xff) == 0x47
                && (data[i++] & 0xff) == 0x0D && (data[i++] & 0xff) == 0x0A && (data[i++] & 0xff) == 0x1A && (data[i++] & 0xff) == 0x0A) {
            // The search starts right after the 8-byte signature, so a non-zero result means a
            // prefix was found.
            for (int j = i; j < data.length; j++) {
                if ((data[j] & 0xff) == 0x47) return j;
            }
            return data.length;
        }
        return 0;
    }

    /**
     * Binds to loopback port 12789 with a backlog of 50, or to a system-chosen port if that bind
     * fails. Once running, repeat calls return at once. If both binds fail, running stays false
     * and proxify hands back original URLs.
     */
    public synchronized void start() {
        if (running) return;
        try {
            try {
                serverSocket = new ServerSocket(12789, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            }
            port = serverSocket.getLocalPort();
            running = true;
            acceptExecutor.execute(new Runnable() {
                public void run() {
                    acceptLoop();
                }
            });
        } catch (IOException e) {
            running = false;
        }
    }

    // Returns a local proxy URL when the playlist's segments need the PNG header stripped, else the original URL.
    public String proxify(String originUrl) {
        // Null, empty input, a stopped server, a failed probe or any exception all give back the
        // original URL.
        if (originUrl == null || originUrl.isEmpty()) return originUrl;
        start();
        if (!running) return originUrl;
        try {
            Boolean needsProxy = needsProxyCache.get(originUrl);
            if (needsProxy == null) {
                needsProxy = checkPlaylist(originUrl);
                needsProxyCache.put(originUrl, needsProxy);
            }
            if (needsProxy) return playlistProxyUrl(originUrl);
            return originUrl;
        } catch (Throwable t) {
            return originUrl;
        }
    }

    /**
     * Calls start first so that port holds the bound port before it is put into the URL.
     */
    public String playlistProxyUrl(String originUrl) {
        start();
        String enc;
        try {
            enc = java.net.URLEncoder.encode(originUrl, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            enc = originUrl;
        }
        return String.format(Locale.US, "http://127.0.0.1:%d/playlist?u=%s", port, enc);
    }

    /**
     * For a master playlist (one containing #EXT-X-STREAM-INF), follows only the first variant,
     * one level deep, and probes that variant's first segment. Any missing text or URL along the
     * way returns false, meaning no proxy.
     */
    public final boolean checkPlaylist(String url) throws IOException {
        String text = fetchText(probeClient, url);
        if (text == null || text.isEmpty()) return false;
        if (text.contains("#EXT-X-STREAM-INF")) {
            String child = firstSegmentUrl(text, url);
            if (child == null) return false;
            text = fetchText(probeClient, child);
            if (text == null || text.isEmpty()) return false;
            String seg = firstSegmentUrl(text, child);
            if (seg == null) return false;
            return probeSegment(seg);
        } else {
            String seg = firstSegmentUrl(text, url);
            if (seg == null) return false;
            return probeSegment(seg);
        }
    }

    /**
     * Returns null for a non-2xx status or a missing body; network errors propagate as
     * IOException.
     */
    public final String fetchText(OkHttpClient http, String url) throws IOException {
        Request req = new Request.Builder().url(url).get().build();
        Response resp = http.newCall(req).execute();
        try {
            if (!resp.isSuccessful()) return null;
            return resp.body() != null ? resp.body().string() : null;
        } finally {
            resp.close();
        }
    }

    /**
     * The first line that is neither blank nor a # tag is taken as the segment or variant URI and
     * resolved against baseUrl.
     */
    public final String firstSegmentUrl(String playlist, String baseUrl) {
        String[] lines = playlist.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#")) continue;
            return resolveUrl(baseUrl, line);
        }
        return null;
    }

    /**
     * Asks for only the first 1024 bytes, and readUpTo also stops at 1024 if the server ignores
     * Range. Returns true only when findTsStart finds the PNG signature.
     */
    public final boolean probeSegment(String segUrl) throws IOException {
        Request req = new Request.Builder()
                .url(segUrl)
                .header("Range", "bytes=0-1023")
                .get()
                .build();
        Response resp = probeClient.newCall(req).execute();
        try {
            if (!resp.isSuccessful()) return false;
            InputStream in = resp.body() != null ? resp.body().byteStream() : null;
            if (in == null) return false;
            byte[] buf = readUpTo(in, 1024);
            int start = findTsStart(buf);
            return start != 0;
        } finally {
            resp.close();
        }
    }
}

/*
 * Wraps one shared OkHttpClient with a 10 s connect and a 15 s read timeout. request and post each
 * build a Request and hand it to execute, which adds the headers, runs the call on IO and turns
 * the response, or any exception, into an HttpResult.
 */
package com.belmenia.app.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * HTTP calls for coroutines: every call switches to Dispatchers.IO itself, so callers may stay on Main.
 * Failures come back as a result with code -1 instead of throwing.
 */
object NetworkUtils {

    class HttpResult(val code: Int, val body: String, val message: String?) {
        /**
         * Only 2xx counts, so the failure code -1 and any 3xx, 4xx or 5xx give false.
         */
        val isSuccess: Boolean get() = code in 200..299
        fun hasBody(): Boolean = body.isNotEmpty()
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    suspend fun request(url: String): HttpResult = execute(Request.Builder().url(url).get(), emptyMap())

    suspend fun post(url: String, body: String, headers: Map<String, String>): HttpResult {
        // A Content-Type header, matched case-insensitively, sets the body's media type; with
        // none, or one OkHttp cannot parse, the body goes out untyped.
        val type = headers.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value
        return execute(Request.Builder().url(url).post(body.toRequestBody(type?.toMediaTypeOrNull())), headers)
    }

    private suspend fun execute(builder: Request.Builder, headers: Map<String, String>): HttpResult =
        withContext(Dispatchers.IO) {
            try {
                headers.forEach { (k, v) -> builder.header(k, v) }
                client.newCall(builder.build()).execute().use { HttpResult(it.code, it.body?.string() ?: "", it.message) }
            } catch (e: Exception) {
                // A missing body becomes an empty string above, so body is never null for callers.
                HttpResult(-1, "", e.message)
            }
        }
}

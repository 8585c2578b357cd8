/*
 * Fetches recommended manga items for a video, backed by a JSON file cache under the app's files
 * directory. fetchRecommendByVideo runs on an IO coroutine. It hashes category, sub-type and
 * region into a key and tries loadPersistCache. Only on a miss does it call the remote endpoint,
 * then writes the raw list back with savePersistCache. Both paths drop the current video and cap
 * the result at six random items before calling back on the main thread.
 */
package com.belmenia.app.network

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belmenia.app.data.MangaItem
import com.belmenia.app.utils.NetworkUtils
import java.io.File
import java.lang.reflect.Type
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.settings.AppConfigHelper

class RecommendApiService {

    private val gson = Gson()

    /**
     * 异步获取推荐
     * GET {domain}/vc/api/recommend-by-video/com.qingmanvideo.app/{manhuaId}
     *
     * 有缓存直接返回缓存，无缓存请求接口，再返回
     *
     * @param context       上下文（用于读取配置及读写本地缓存）
     * @param manhuaId      当前视频 video_id，会从推荐结果中过滤掉
     * @param fenlei        分类ID
     * @param subTypeName   子类型名称
     * @param region        地区
     * @param callback      回调（在主线程调用），返回过滤后的 MangaItem 列表（超过6个时随机取6个）
     */
    fun fetchRecommendByVideo(
        context: Context,
        manhuaId: Int,
        fenlei: String,
        subTypeName: String,
        region: String,
        callback: (List<MangaItem>?) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            // The max age is read on each call, so a changed setting applies to the next lookup.
            val cacheMaxAge = AppConfigHelper.getCacheMaxAgeSeconds(context)
            // manhuaId is not part of the key, so one cached list serves every video with the same
            // category, sub-type and region.
            val cacheKey = buildCacheKey(fenlei, subTypeName, region)

            // === 有缓存：过滤后随机取6个，直接返回 ===
            val cached = loadPersistCache(context, cacheKey, cacheMaxAge)
            if (cached != null) {
                // The cache holds the unfiltered list, so the current video must be removed here
                // on every hit.
                val filtered = cached.filter { it.manhuaid != manhuaId }
                // For example, 10 items after filtering yield 6 random ones, while 4 items are
                // returned as-is in their stored order.
                val result = if (filtered.size > 6) filtered.shuffled().take(6) else filtered
                withContext(Dispatchers.Main) {
                    // Exceptions thrown by the callback are swallowed, so they never crash the
                    // coroutine.
                    try { callback(result) } catch (_: Exception) {}
                }
                return@launch
            }

            // === 无缓存：请求接口 ===
            var resultList: List<MangaItem>? = null
            try {
                val baseUrl = AppConfigHelper.getTextUrl(context)
                val url = "$baseUrl/vc/api/recommend-by-video/com.qingmanvideo.app/$manhuaId"
                val response = NetworkUtils.request(url)
                // A failed request or empty body leaves resultList null, which the callback
                // receives as-is.
                if (response.isSuccess && response.body.isNotEmpty()) {
                    val type = object : TypeToken<List<MangaItem>>() {}.type
                    val list = gson.fromJson<List<MangaItem>>(response.body, type)
                    // 无论是否有缓存，都过滤 manhuaId + 随机取6个
                    resultList = list?.let { raw ->
                        val filtered = raw.filter { it.manhuaid != manhuaId }
                        if (filtered.size > 6) filtered.shuffled().take(6) else filtered
                    }
                    // 写缓存
                    if (list != null) {
                        // The raw list is saved before filtering, so later hits for other videos
                        // still include this one.
                        savePersistCache(context, cacheKey, list)
                    }
                }
            } catch (e: Exception) {
            }

            withContext(Dispatchers.Main) {
                try { callback(resultList) } catch (_: Exception) {}
            }
        }
    }

    // ====== 缓存工具 ======

    private fun buildCacheKey(fenlei: String, subTypeName: String, region: String): String {
        val raw = "fenlei=$fenlei|subTypeName=$subTypeName|region=$region"
        val bytes = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        val hex = buildString { bytes.forEach { append("%02x".format(it)) } }
        // The 64-character SHA-256 hex is cut to its first 24 characters, giving names like
        // "recommend_" plus 24 hex digits.
        return "recommend_${hex.take(24)}"
    }

    private fun loadPersistCache(context: Context, key: String, maxAgeSeconds: Int): List<MangaItem>? {
        return try {
            val dir = File(context.filesDir, "recommend_cache")
            val file = File(dir, "$key.json")
            if (!file.exists()) return null
            val ageSec = ((System.currentTimeMillis() - file.lastModified()) / 1000).toInt()

            // With a max age of 3600 and a file 3700 seconds old, the file is deleted and null
            // forces a fresh request.
            if (ageSec > maxAgeSeconds) {
                file.delete()
                return null
            }
            val json = file.readText()
            val type = object : TypeToken<List<MangaItem>>() {}.type
            Gson().fromJson<List<MangaItem>>(json, type)
        } catch (e: Exception) {
            // Unreadable or malformed cache files are treated as a miss rather than an error.
            null
        }
    }

    private fun savePersistCache(context: Context, key: String, list: List<MangaItem>) {
        try {
            val dir = File(context.filesDir, "recommend_cache")
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, "$key.json")
            val json = Gson().toJson(list)
            // writeText overwrites any earlier file for the same key, which also resets its
            // modification time used for aging.
            file.writeText(json)
        } catch (e: Exception) {
        }
    }
}

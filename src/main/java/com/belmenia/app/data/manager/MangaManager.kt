/*
 * Keeps Manga records in an in-memory map in front of the static Manga load, save, delete and
 * exists calls, and runs each suspend call on Dispatchers.IO. One shared instance holds the map,
 * keyed by manhuaid, and a flag that says whether the full list has been loaded. The first
 * getAllMangaAsync after start or clearCache fills the map, and every later list, search and
 * filter call reads only the map. Single reads, saves, deletes and batch saves update the map
 * after each successful store call.
 */
package com.belmenia.app.data.manager

import android.content.Context
import com.belmenia.app.data.model.Manga
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 漫画管理器
 * 提供高级数据操作和缓存功能
 */
class MangaManager private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: MangaManager? = null

        /**
         * Double-checked locking: the outer read skips the lock once an instance exists, and the
         * inner check stops two threads from both constructing one. Only the application context
         * is kept.
         */
        fun getInstance(context: Context): MangaManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: MangaManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    // 内存缓存（IO 线程池上的协程会同时读写）
    private val mangaCache = java.util.concurrent.ConcurrentHashMap<Int, Manga>()
    /**
     * Volatile so a load finished on one IO thread is seen by the others; only clearCache sets it
     * back to false.
     */
    @Volatile
    private var isAllMangaLoaded = false

    /**
     * 获取所有漫画（带缓存）
     */
    suspend fun getAllMangaAsync(): List<Manga> = withContext(Dispatchers.IO) {
        if (!isAllMangaLoaded) {
            val mangaList = Manga.getAllManga(context)
            // Clearing first drops entries left by single reads, so the map matches the loaded
            // list exactly.
            mangaCache.clear()
            mangaList.forEach { manga ->
                mangaCache[manga.manhuaid] = manga
            }
            isAllMangaLoaded = true
        }
        // Map iteration order is not defined, so a copy is sorted by manhuaid.
        mangaCache.values.toList().sortedBy { it.manhuaid }
    }

    /**
     * 根据ID获取漫画（带缓存）
     */
    suspend fun getMangaAsync(manhuaid: Int): Manga? = withContext(Dispatchers.IO) {
        // 先从缓存中查找
        mangaCache[manhuaid] ?: run {
            // 缓存中没有，从数据库加载
            val manga = Manga.getManga(context, manhuaid)
            // A null result is not cached, so a missing id is looked up again on every call.
            manga?.let {
                mangaCache[manhuaid] = it
            }
            manga
        }
    }

    /**
     * 保存漫画（更新缓存）
     */
    suspend fun saveMangaAsync(manga: Manga): Boolean = withContext(Dispatchers.IO) {
        // The cache changes only on success, so a failed save leaves the previously cached copy.
        val success = Manga.saveManga(context, manga)
        if (success) {
            mangaCache[manga.manhuaid] = manga
        }
        success
    }

    /**
     * 删除漫画（清理缓存）
     */
    suspend fun deleteMangaAsync(manhuaid: Int): Boolean = withContext(Dispatchers.IO) {
        val success = Manga.deleteManga(context, manhuaid)
        if (success) {
            mangaCache.remove(manhuaid)
        }
        success
    }

    /**
     * 搜索漫画
     */
    suspend fun searchMangaAsync(keyword: String): List<Manga> = withContext(Dispatchers.IO) {
        // A blank keyword returns an empty list, not every manga.
        if (keyword.isBlank()) return@withContext emptyList()

        getAllMangaAsync().filter { manga ->
            manga.manhuaming.contains(keyword, ignoreCase = true) ||
            manga.zuozhe.contains(keyword, ignoreCase = true) ||
            manga.description.contains(keyword, ignoreCase = true)
        }
    }

    /**
     * 根据分类筛选漫画
     */
    suspend fun getMangaByCategoryAsync(category: String): List<Manga> = withContext(Dispatchers.IO) {
        if (category.isBlank()) return@withContext emptyList()

        getAllMangaAsync().filter { manga ->
            manga.fenlei.contains(category, ignoreCase = true)
        }
    }

    /**
     * 获取最近更新的漫画
     */
    suspend fun getRecentlyUpdatedMangaAsync(limit: Int = 10): List<Manga> = withContext(Dispatchers.IO) {
        // A limit of 0 gives an empty list, and a negative limit makes take throw
        // IllegalArgumentException.
        getAllMangaAsync()
            .sortedByDescending { it.updatedtime }
            .take(limit)
    }

    /**
     * 获取完结的漫画
     */
    suspend fun getCompletedMangaAsync(): List<Manga> = withContext(Dispatchers.IO) {
        getAllMangaAsync().filter { manga ->
            manga.zhuangtai.contains("完结", ignoreCase = true) ||
            manga.zhuangtai.contains("完成", ignoreCase = true)
        }
    }

    /**
     * 获取连载中的漫画
     */
    suspend fun getOngoingMangaAsync(): List<Manga> = withContext(Dispatchers.IO) {
        getAllMangaAsync().filter { manga ->
            manga.zhuangtai.contains("连载", ignoreCase = true)
        }
    }

    /**
     * 获取所有分类（排序后）
     */
    suspend fun getAllCategoriesAsync(): List<String> = withContext(Dispatchers.IO) {
        val categories = mutableSetOf<String>()
        getAllMangaAsync().forEach { manga ->
            manga.fenlei.split(" ").forEach { category ->
                if (category.isNotBlank()) {
                    categories.add(category.trim())
                }
            }
        }
        categories.toList().sorted()
    }

    /**
     * 检查漫画是否存在
     */
    fun mangaExists(manhuaid: Int): Boolean {
        // Not suspend, so when the id is not cached, Manga.mangaExists runs on the caller's
        // thread.
        return mangaCache.containsKey(manhuaid) || Manga.mangaExists(context, manhuaid)
    }

    /**
     * 获取缓存中的漫画数量
     */
    fun getCacheSize(): Int {
        return mangaCache.size
    }

    /**
     * 清空缓存
     */
    fun clearCache() {
        mangaCache.clear()
        // Resetting the flag makes the next getAllMangaAsync reload the full list.
        isAllMangaLoaded = false
    }

    /**
     * 批量导入漫画
     */
    suspend fun saveMangaBatch(mangaList: List<Manga>): Int = withContext(Dispatchers.IO) {
        var successCount = 0
        // Items are saved one by one, so a partial failure still returns how many were saved, and
        // those stay cached.
        mangaList.forEach { manga ->
            if (Manga.saveManga(context, manga)) {
                mangaCache[manga.manhuaid] = manga
                successCount++
            }
        }
        successCount
    }
}

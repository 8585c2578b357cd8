/*
 * Keeps a list of favourites in a JSON file and merges in favourites fetched from a server. Every
 * read parses the whole file again and every change rewrites it whole. The add and remove steps
 * are synchronized on the one shared instance, so two changes cannot interleave. Adding stores the
 * full Manga record through Manga.saveManga before the list entry is written. Server items go
 * through addToBookshelf one at a time, so ids already present are skipped.
 */
package com.belmenia.app.data.manager

import android.content.Context
import app.settings.AppConfigHelper
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.model.BookshelfItem
import com.belmenia.app.data.model.Manga
import com.belmenia.app.utils.NetworkUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.net.URLEncoder

/**
 * Favourites, keyed by the video id as a string, newest first, kept in filesDir/bookshelf.json; each
 * favourite's Manga record is saved too, so its category can be found.
 */
class BookshelfManager private constructor(private val context: Context) {

    private val file = File(context.filesDir, "bookshelf.json")
    private val gson = Gson()

    @Synchronized
    fun getAllBookshelfItems(): List<BookshelfItem> = try {
        if (file.exists()) gson.fromJson<List<BookshelfItem>>(file.readText(), object : TypeToken<List<BookshelfItem>>() {}.type)
        else emptyList()
    } catch (e: Exception) {
        // A read or parse error is swallowed, so a damaged file looks like an empty shelf, and the
        // next save overwrites it.
        emptyList()
    }

    fun isInBookshelf(mangaId: String): Boolean = getAllBookshelfItems().any { it.mangaId == mangaId }

    /** False when the video is already a favourite. */
    @Synchronized
    fun addToBookshelf(manga: Manga): Boolean {
        val items = getAllBookshelfItems()
        // mangaId is compared as text, so the numeric manhuaid is converted first; for example, id
        // 42 matches a stored entry "42".
        if (items.any { it.mangaId == manga.manhuaid.toString() }) return false
        Manga.saveManga(context, manga)
        // Prepending keeps the newest first: with [B, A] on disk, adding C saves [C, B, A].
        save(listOf(BookshelfItem.fromManga(manga)) + items)
        return true
    }

    @Synchronized
    fun removeFromBookshelf(mangaId: String): Boolean {
        val items = getAllBookshelfItems()
        val left = items.filter { it.mangaId != mangaId }
        // Equal sizes mean no entry had that id, so the file is left untouched.
        if (left.size == items.size) return false
        save(left)
        return true
    }

    /** Adds the user's favourites kept on the server to the local ones; returns the server's list. */
    suspend fun fetchBookshelfItemsFromServer(uid: String): List<MangaItem> {
        val url = "${AppConfigHelper.getOtherUrl(context)}/vc/api/${context.packageName}/user/favorites?uid=" +
            URLEncoder.encode(uid, "UTF-8")
        val result = NetworkUtils.request(url)
        if (!result.isSuccess) return emptyList()
        // Gson yields null for an empty body, which becomes an empty list here.
        val remote: List<MangaItem> = gson.fromJson(result.body, object : TypeToken<List<MangaItem>>() {}.type) ?: emptyList()
        // Missing text fields become empty strings in the Manga record. The full remote list is
        // returned whether or not anything new was added.
        remote.forEach { item ->
            addToBookshelf(Manga(item.manhuaid, item.manhuaming ?: "", item.region ?: "", item.lunbotu ?: "", item.fengmiantu ?: "",
                item.updatedtime ?: "", item.zhuangtai ?: "", item.description ?: "", item.newchapter ?: "", item.fenlei ?: ""))
        }
        return remote
    }

    private fun save(items: List<BookshelfItem>) {
        file.writeText(gson.toJson(items))
    }

    companion object {
        @Volatile
        private var INSTANCE: BookshelfManager? = null

        fun getInstance(context: Context): BookshelfManager =
            INSTANCE ?: synchronized(this) { INSTANCE ?: BookshelfManager(context.applicationContext).also { INSTANCE = it } }
    }
}

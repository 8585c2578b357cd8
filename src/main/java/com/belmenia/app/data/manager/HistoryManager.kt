/*
 * Stores watch history as one JSON list and orders it by lastReadTime whenever it is read. An
 * update drops the video's old entry, prepends the new one and rewrites the whole file under the
 * shared instance's lock.
 */
package com.belmenia.app.data.manager

import android.content.Context
import com.belmenia.app.data.model.ReadingHistory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Watch history, one entry per video, newest first, kept in filesDir/reading_history.json.
 */
class HistoryManager private constructor(context: Context) {

    private val file = File(context.filesDir, "reading_history.json")
    private val gson = Gson()

    /**
     * Runs the blocking file read on the IO dispatcher, so main-thread callers do not stall.
     */
    suspend fun getAllHistories(): List<ReadingHistory> = withContext(Dispatchers.IO) { read() }

    /** Puts [history] first, replacing the video's older entry. */
    @Synchronized
    fun addOrUpdateHistorySync(history: ReadingHistory) {
        // Entries match on manhuaid, so each video keeps one entry; a missing or unreadable file
        // starts from an empty list.
        val list = read().filter { it.manhuaid != history.manhuaid }
        file.writeText(gson.toJson(listOf(history) + list))
    }

    @Synchronized
    private fun read(): List<ReadingHistory> = try {
        // The newest-first order is set here on every read, whatever order the file holds.
        if (file.exists()) gson.fromJson<List<ReadingHistory>>(file.readText(), object : TypeToken<List<ReadingHistory>>() {}.type)
            .sortedByDescending { it.lastReadTime }
        else emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    companion object {
        @Volatile
        private var INSTANCE: HistoryManager? = null

        fun getInstance(context: Context): HistoryManager =
            INSTANCE ?: synchronized(this) { INSTANCE ?: HistoryManager(context.applicationContext).also { INSTANCE = it } }
    }
}

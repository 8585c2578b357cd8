/*
 * Opens one SQLite file with two tables, events and online_time, through a process-wide helper.
 * EventDao and OnlineTimeDao each wrap one table with insert, read-all and delete-by-id. Readers
 * get rows in id order and callers delete only the ids they read, so rows added between a read and
 * its delete stay stored. Every DAO call asks the helper for its database, which creates the file
 * and tables on first use.
 */
package com.prinoto.analytics.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The analytics store (SQLite, analytics.db): events waiting for upload and online-time spans.
 */
class EventDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "analytics.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, params TEXT, time INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE online_time (id INTEGER PRIMARY KEY AUTOINCREMENT, start INTEGER NOT NULL, duration INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun eventDao() = EventDao(this)

    fun onlineTimeDao() = OnlineTimeDao(this)

    companion object {
        @Volatile
        private var INSTANCE: EventDatabase? = null

        // The application context is kept so the singleton does not hold on to an activity; later
        // calls ignore their context.
        fun getInstance(context: Context): EventDatabase =
            INSTANCE ?: synchronized(this) { INSTANCE ?: EventDatabase(context.applicationContext).also { INSTANCE = it } }
    }
}

data class Event(val id: Long, val name: String, val params: String?, val time: Long)

data class OnlineTime(val id: Long, val start: Long, val duration: Long)

class EventDao(private val db: EventDatabase) {
    /**
     * SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
     */
    fun insert(name: String, params: String?, time: Long): Long = db.writableDatabase.insert("events", null,
        ContentValues().apply { put("name", name); put("params", params); put("time", time) })

    /**
     * Every row is loaded into memory at once; ordering by the autoincrement id gives insertion
     * order.
     */
    fun getAll(): List<Event> = db.readableDatabase.rawQuery("SELECT id, name, params, time FROM events ORDER BY id", null).use { c ->
        List(c.count) { c.moveToPosition(it); Event(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3)) }
    }

    /**
     * Runs one DELETE per id; an empty list touches nothing, and an id that is already gone is
     * skipped silently.
     */
    fun delete(ids: List<Long>) = ids.forEach { db.writableDatabase.delete("events", "id = ?", arrayOf(it.toString())) }
}

class OnlineTimeDao(private val db: EventDatabase) {
    fun insert(start: Long, duration: Long): Long = db.writableDatabase.insert("online_time", null,
        ContentValues().apply { put("start", start); put("duration", duration) })

    fun getAll(): List<OnlineTime> = db.readableDatabase.rawQuery("SELECT id, start, duration FROM online_time ORDER BY id", null).use { c ->
        List(c.count) { c.moveToPosition(it); OnlineTime(c.getLong(0), c.getLong(1), c.getLong(2)) }
    }

    fun delete(ids: List<Long>) = ids.forEach { db.writableDatabase.delete("online_time", "id = ?", arrayOf(it.toString())) }
}

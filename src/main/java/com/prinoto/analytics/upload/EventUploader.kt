package com.prinoto.analytics.upload

import android.content.Context
import com.prinoto.analytics.db.EventDao
import com.prinoto.analytics.db.OnlineTimeDao
import com.belmenia.app.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * Posts the stored events and online-time spans to [serverUrl] as one JSON body, then removes what was sent.
 * Throws when the post fails, so the worker retries.
 */
class EventUploader(
    private val context: Context,
    private val serverUrl: String,
    private val eventDao: EventDao,
    private val onlineTimeDao: OnlineTimeDao
) {
    suspend fun uploadEvents() {
        val events = eventDao.getAll()
        val spans = onlineTimeDao.getAll()
        if (events.isEmpty() && spans.isEmpty()) return
        val body = JSONObject()
            .put("app", context.packageName)
            .put("events", JSONArray(events.map { JSONObject().put("name", it.name).put("params", it.params).put("time", it.time) }))
            .put("onlineTime", JSONArray(spans.map { JSONObject().put("start", it.start).put("duration", it.duration) }))
        val result = NetworkUtils.post(serverUrl, body.toString(), mapOf("Content-Type" to "application/json"))
        if (!result.isSuccess) throw IOException("upload failed: ${result.code} ${result.message}")
        eventDao.delete(events.map { it.id })
        onlineTimeDao.delete(spans.map { it.id })
    }
}

/*
 * Exercises the app's background paths under Robolectric against the server that TestSupport
 * starts: crash handling, device-id storage and the analytics upload worker. setUp resets the
 * shared singletons before each test so one test's state does not reach the next. The server keeps
 * what it receives in StandInServer.crashes and StandInServer.analytics, which the tests read
 * back.
 */
package com.belmenia.app

import android.os.Looper
import android.provider.Settings
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.startup.DeviceIdStore
import com.prinoto.analytics.db.EventDatabase
import com.prinoto.analytics.upload.UploadWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.resetSingletons()
    }

    @Test
    fun aCrashIsRecordedReportedAndHandedOn() {
        val handedOn = mutableListOf<Throwable>()
        // This handler plays the previous default, to which the app's handler must forward the
        // throwable.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        (app as BelmeniaApp).onCreate() // the app puts its handler in front of the one it finds
        val boom = IllegalStateException("boom", java.net.UnknownHostException("no.such.host"))
        // Calling the installed handler directly acts out an uncaught crash on the current thread
        // without ending the test.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
        assertEquals(listOf<Throwable>(boom), handedOn)
        val report = StandInServer.crashes.last()
        assertTrue(report["exception"].asString.contains("boom"))
        assertTrue(report["stackTrace"].asString.contains("Caused by: java.net.UnknownHostException: no.such.host"))
        // 1 is the value of ExceptionType.JAVA.
        assertEquals(1, report["type"].asInt)
        // One crash raises the count in crash_records from 0 to 1.
        assertEquals(1, app.getSharedPreferences("crash_records", 0).getInt("count", 0))
    }

    @Test
    fun theDeviceIdIsStoredOnceTheSystemHasOne() {
        val looper = shadowOf(Looper.getMainLooper())
        // After 16 seconds of main-looper time with no ANDROID_ID set, the store still holds
        // nothing.
        looper.idleFor(Duration.ofSeconds(16))
        assertNull(DeviceIdStore.getInstance().getDeviceId())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "d00d1e")
        // Once ANDROID_ID is set, another 16 seconds must be enough for the store to hold it.
        looper.idleFor(Duration.ofSeconds(16))
        assertEquals("d00d1e", DeviceIdStore.getInstance().getDeviceId())
    }

    @Test
    fun storedEventsAreUploadedAndRemovedAndAFailedUploadIsRetried() {
        val work = WorkManager.getInstance(app)
        // The app queued its upload at start, pointed at its analytics setting.
        assertTrue(work.getWorkInfosByTag(UploadWorker::class.java.name).get().isNotEmpty())

        val db = EventDatabase.getInstance(app)
        db.eventDao().insert("play", "{\"videoId\":101}", 1_000)
        db.onlineTimeDao().insert(1_000, 60_000)
        // Enqueues a one-off UploadWorker with the analytics URL and waits until it finishes, or
        // is ENQUEUED again after at least one attempt, which is how a retry shows.
        fun upload(): WorkInfo {
            val request = OneTimeWorkRequestBuilder<UploadWorker>()
                .setInputData(workDataOf("server_url" to app.getString(R.string.analytics_url))).build()
            work.enqueue(request)
            lateinit var info: WorkInfo
            TestSupport.waitUntil { work.getWorkInfoById(request.id).get().also { info = it }.let { it.state.isFinished || (it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0) } }
            return info
        }
        // The event and the span go out in one body, and both tables are empty afterwards because
        // EventUploader deletes the ids it sent.
        assertEquals(WorkInfo.State.SUCCEEDED, upload().state)
        val sent = StandInServer.analytics.last()
        assertEquals("play", sent.getAsJsonArray("events")[0].asJsonObject["name"].asString)
        assertEquals(60_000, sent.getAsJsonArray("onlineTime")[0].asJsonObject["duration"].asLong)
        assertTrue(db.eventDao().getAll().isEmpty() && db.onlineTimeDao().getAll().isEmpty())

        db.eventDao().insert("pause", null, 2_000)
        // With the server stopped the post fails, NetworkUtils returns code -1 and EventUploader
        // throws.
        StandInServer.stop()
        try {
            val failed = upload()
            assertEquals(WorkInfo.State.ENQUEUED, failed.state) // to be retried
            // The failed upload deletes nothing, so the pause event is still stored.
            assertEquals(1, db.eventDao().getAll().size)
        } finally {
            // The server restarts in finally so later tests find it running even when an assertion
            // fails.
            StandInServer.start()
        }
    }
}

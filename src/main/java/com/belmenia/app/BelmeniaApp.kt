package com.belmenia.app

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.crash.CrashHandler
import app.schedule.ScheduleTaskManager
import app.startup.DeviceIdStore
import com.prinoto.analytics.upload.UploadWorker
import upload.CrashUploader

/**
 * The app's Application: crash reports, the device id task, the analytics upload, the activity and
 * process tracking, and a splash ad again when the app returns from a long stay in the background.
 */
class BelmeniaApp : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        installCrashHandler()
        DeviceIdStore.init(this)
        ScheduleTaskManager.create(Handler(Looper.getMainLooper()), this).execute()
        WorkManager.getInstance(this).enqueue(
            OneTimeWorkRequestBuilder<UploadWorker>().setInputData(workDataOf("server_url" to getString(R.string.analytics_url))).build()
        )
        AppLifecycleTracker.register(this)
        AppLifecycleTracker.setCallback {
            startActivity(Intent(this, ResplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** WorkManager starts on first use, with its defaults. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /** Crashes go to CrashHandler (recorded, then reported), then on to the handler that was there before. */
    private fun installCrashHandler() {
        CrashUploader.getInstance().setUrl(getString(R.string.crash_url))
        val handler = CrashHandler(this)
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            try {
                if (handler.canHandle(ex)) handler.uncaughtException(System.currentTimeMillis(), thread, ex)
            } catch (ignored: Throwable) {
            }
            previous?.uncaughtException(thread, ex)
        }
    }
}

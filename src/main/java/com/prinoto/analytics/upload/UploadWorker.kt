/*
 * Uploads stored analytics events in the background. It builds an EventUploader from the shared
 * EventDatabase DAOs and the server_url input, then maps the outcome to a WorkManager result.
 */
package com.prinoto.analytics.upload

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.prinoto.analytics.db.EventDatabase
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

/**
 * 后台上传 Worker（WorkManager）
 */
class UploadWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Work runs on Dispatchers.IO; Result.success() is returned only when
     * uploadEvents completes without throwing.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            // 通过数据库获取 DAO
            val database = EventDatabase.getInstance(applicationContext)
            val eventUploader = EventUploader(
                context = applicationContext,
                serverUrl = inputData.getString("server_url") ?: "",
                eventDao = database.eventDao(),
                onlineTimeDao = database.onlineTimeDao()
            )

            eventUploader.uploadEvents()
            Result.success()
        } catch (e: Exception) {
            // runAttemptCount starts at 0, so the first three failed runs ask for a retry and the
            // fourth failure gives up.
            if (runAttemptCount < 3) {
                Result.retry()
            } else {
                Result.failure()
            }
        }
    }
}

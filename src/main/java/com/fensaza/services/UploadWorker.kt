/*
 * Runs as a background WorkManager job that uploads stored events. It first restores shared state
 * that may be unset when the job runs: the weak app context, local storage, the uploader's storage
 * and the upload schedule. It then waits ten seconds and uploads, asking for a retry if the upload
 * fails or anything throws.
 */
package com.fensaza.services

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import fme.AppContextHolder
import fme.EventUploader
import fme.LocalStorage
import fme.UploadScheduler
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay

class UploadWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        return try {
            if (AppContextHolder.contextReference.get() == null) {
                AppContextHolder.contextReference = WeakReference(applicationContext)
            }
            if (AppContextHolder.localStorage == null) {
                AppContextHolder.localStorage = LocalStorage(applicationContext)
            }

            // This must come after the step above, because the uploader reuses the storage that
            // AppContextHolder holds.
            if (EventUploader.localStorage == null) {
                EventUploader.localStorage = AppContextHolder.localStorage
            }
            if (UploadScheduler.workManager == null || UploadScheduler.workRequest == null) {
                UploadScheduler.schedule()
            }
            delay(10000)
            val uploaded = EventUploader.upload("Background worker")

            if (!uploaded) Result.retry() else Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            Result.retry()
        }
    }
}

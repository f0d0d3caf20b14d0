/*
 * Registers one periodic upload job with WorkManager and keeps the manager and the request in its
 * fields.
 */
package fme

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.fensaza.services.UploadWorker
import java.util.concurrent.TimeUnit

/** Schedules the background upload worker every 15 minutes while a network is connected. */
object UploadScheduler {
    private const val WORK_NAME = "vwo_fme_upload"

    var workManager: WorkManager? = null
    var workRequest: PeriodicWorkRequest? = null

    fun schedule() {
        // Without a live context in AppContextHolder, nothing is scheduled.
        val context = AppContextHolder.contextReference.get() ?: return
        val manager = WorkManager.getInstance(context)
        // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
        val request = PeriodicWorkRequestBuilder<UploadWorker>(15, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP leaves an already scheduled job of this name untouched, so repeated calls don't
        // reset its timer.
        manager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        workManager = manager
        workRequest = request
    }
}

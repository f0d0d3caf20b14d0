/*
 * Runs as a WorkManager job that starts a background download, through the SDK's shared published
 * editions manager, for the edition identifier taken from its input data.
 */
package com.sollario.timessdk.sdk.published.worker

import android.content.Context
import android.util.Log

import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.sollario.timessdk.SdkManagerInstance

class ScheduledDownloadWorker(context: Context, workerParams: WorkerParameters) :
    ListenableWorker(context, workerParams) {

    private val context: Context = context
    /**
     * Null when the key is absent; it is passed on unchanged.
     */
    private val mEditionGuid: String? = workerParams.getInputData().getString("editionguid")

    override fun startWork(): ListenableFuture<Result> {
        val future = SettableFuture.create<Result>()
        try {
            Log.d(javaClass.simpleName, "startWork: " + System.currentTimeMillis())
            // If the SDK instance or its manager is null, no download starts and success is still
            // set below.
            SdkManagerInstance.getInstance()?.publishedEditionsManager?.let { publishedEditionsManager ->
                publishedEditionsManager.doBackgroundDownload(context, mEditionGuid)
            }
            //Return a result for WorkManager to understand
            future.set(Result.success())
        } catch (ex: Exception) {
            // Only exceptions thrown while starting the download reach this branch.
            future.setException(ex)
        }
        return future
    }


}

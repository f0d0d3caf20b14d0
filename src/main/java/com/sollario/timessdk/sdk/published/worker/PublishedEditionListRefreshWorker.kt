/*
 * Runs as a WorkManager job that refreshes the published-edition list through the SDK's shared
 * published editions manager, using the account and application identifiers from the worker's
 * input data. startWork returns a settable future at once and completes it later. It sets retry
 * when no manager is available, success or failure from the listener depending on whether a model
 * arrived, and an exception when the download reports an error or throws.
 */
package com.sollario.timessdk.sdk.published.worker

import android.content.Context
import android.util.Log

import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

class PublishedEditionListRefreshWorker(context: Context, workerParams: WorkerParameters) :
    ListenableWorker(context, workerParams) {
    /**
     * Each input value is read once at construction and is null when its key is absent from the
     * input data.
     */
    private val mEditionGuid: String? = workerParams.getInputData().getString("editionguid")
    private val mCurrentPublishedGuid: String? = workerParams.getInputData().getString("publishedGuid")
    private val mAccountGuid: String? = workerParams.getInputData().getString("accountGuid")
    private val mApplicationGuid: String? = workerParams.getInputData().getString("applicationGuid")

    override fun startWork(): ListenableFuture<Result> {
        val future = SettableFuture.create<Result>()
        try {
            Log.d(javaClass.simpleName, "startWork: " + System.currentTimeMillis())
            val sdkEditionsManager = SdkManagerInstance.getInstance()?.publishedEditionsManager
            if (sdkEditionsManager == null) {
                // With a null manager the safe-call block below is skipped, so this retry is the
                // only value set on this path.
                future.set(Result.retry())
            }
            sdkEditionsManager?.let { publishedEditionsManager ->
                publishedEditionsManager.downloadPublishedEditions(
                    null,
                    mAccountGuid,
                    mApplicationGuid,
                    null,
                    object : PublishedEditionsListener {
                        override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                            if (publishedEditionsModel != null) {
                                // Only the presence of a model decides the result; its contents
                                // are not inspected.
                                future.set(Result.success())
                            } else {
                                future.set(Result.failure())
                            }
                        }

                        override fun failed(ex: ContentException?) {
                            future.setException(ex)
                        }
                    }
                )

            }
        } catch (ex: Exception) {
            // Catches only exceptions thrown while starting the download; errors reported later
            // arrive through the listener instead.
            future.setException(ex)
        }
        return future
    }


}

package com.sollario.timessdk.sdk.published.worker

import android.content.Context
import android.util.Log

import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.ITemplateEditionListener

/**
 * Downloads one published edition, either the newest or the one named by "editionguid", unless its
 * published GUID equals the "publishedGuid" input.
 */
class PublishedEditionBackgroundDownloadWorker(context: Context, workerParams: WorkerParameters) :
    ListenableWorker(context, workerParams) {
    private val mEditionGuid: String? = workerParams.getInputData().getString("editionguid")
    private val mCurrentPublishedGuid: String? = workerParams.getInputData().getString("publishedGuid")

    override fun startWork(): ListenableFuture<Result> {
        val future = SettableFuture.create<Result>()
        try {
            Log.d(javaClass.simpleName, "startWork: " + System.currentTimeMillis())
            val sdkEditionsManager = SdkManagerInstance.getInstance()?.publishedEditionsManager
            if (sdkEditionsManager == null) {
                future.set(Result.retry())
            }
            sdkEditionsManager?.let { publishedEditionsManager ->
                var publishedEdition: PublishedEdition? = null
                // A null edition GUID means the newest edition. An empty list throws on get(0),
                // and the catch below turns that into a failed future.
                if (mEditionGuid == null) {
                    //Download latest edition
                    publishedEdition = publishedEditionsManager.getPublishedEditions()?.flattenedList?.get(0)
                } else {
                    //Download a specific Edition
                    publishedEdition = publishedEditionsManager.findPublishedEdition(mEditionGuid)
                }
                // A matching published GUID means this revision is already present, so the work
                // succeeds without downloading.
                publishedEdition?.let { edition ->
                    if (edition.publishedGUID != mCurrentPublishedGuid) {
                        Log.d(
                            javaClass.simpleName,
                            "downloading ${edition.name} - editionGuid: {${edition.editionGUID} - publishedGuid: {${edition.publishedGUID} "
                        )
                        // The download runs asynchronously. The future stays unset until the
                        // listener reports second-stage completion or failure.
                        SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadPublishedEdition(
                            edition,
                            object : IPublishedEditionListener {
                                override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                                    Log.d(javaClass.simpleName, "downloadedFileList: " + edition.editionGUID)
                                }

                                override fun progressUpdate(
                                    editionGuid: String,
                                    stageProgress: Int,
                                    stageTotal: Int,
                                    current: Int,
                                    total: Int
                                ) {
                                    Log.d(
                                        javaClass.simpleName,
                                        "progressUpdate: $current/$total, $editionGuid"
                                    )
                                }

                                // Only logs. The work is not done until the second stage
                                // completes.
                                override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                                    Log.d(javaClass.simpleName, "firstStageComplete: " + edition.editionGUID)
                                }

                                override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
                                    Log.d(javaClass.simpleName, "secondStageComplete: " + edition.editionGUID)
                                    // The second stage is the only callback that completes the
                                    // work successfully.
                                    future.set(Result.success())
                                }

                                override fun failed(ex: ContentException) {
                                    Log.d(javaClass.simpleName, "failed: " + edition.editionGUID)
                                    // The download error is passed to WorkManager as an
                                    // exceptional result.
                                    future.setException(ex)
                                }
                            },
                            object : ITemplateEditionListener {
                                override fun obtainedTemplateEdition(templateEdition: TemplateEdition?) {
                                    //Do nothing
                                }
                            }
                        )
                    } else {
                        Log.d(
                            javaClass.simpleName,
                            "already downloaded ${edition.name} - editionGuid: {${edition.editionGUID} - publishedGuid: {${edition.publishedGUID} "
                        )
                        future.set(Result.success())
                    }
                }
            }
        } catch (ex: Exception) {
            // Errors thrown before or while starting the download fail the work the same way a
            // listener failure does.
            future.setException(ex)
        }
        // Returned at once. WorkManager waits for one of the callbacks above to set it.
        return future
    }
}

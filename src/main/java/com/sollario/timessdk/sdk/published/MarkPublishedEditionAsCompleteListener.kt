/*
 * Takes the downloaded page collection for one published edition and marks it as downloaded with a
 * download time. It then records the collection in the manager's downloaded-editions map under the
 * published GUID and passes it to the content manager for insertion, where
 * MarkCompleteContentListener continues. A null collection does nothing, and a failure goes to
 * every download listener the manager holds for that published GUID.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition

class MarkPublishedEditionAsCompleteListener(
    val publishedEdition: PublishedEdition,
    val manager: PublishedEditionsManager,
    val downloaderType: Class<out IPublishedEditionDownloader>,
) : IContentManager.IContentListener<PageCollection> {

    override fun deliverContent(edition: PageCollection?) {
        try {
            edition?.let {
                it.setIsDownloaded(true)
                // The download time is set only when the collection is a ReaderEdition; for other
                // types runCatching swallows the failed cast and the remaining steps still run.
                runCatching{(edition as ReaderEdition).downloadTime = System.currentTimeMillis()}
                publishedEdition.publishedGUID?.let { guid ->
                    manager.mDownloadedEditions?.put(guid, it)
                }
                SdkManagerInstance.getInstance()?.getReaderManager()?.contentManager?.also { contentManager ->

                    // Insert the edition through the content manager
                    contentManager.insertEdition(it, MarkCompleteContentListener(manager, publishedEdition, it, downloaderType))
                }
            }
        } catch (ex: Throwable) {
            // Exceptions here are only reported, tagged with the manager's mTag; no download
            // listener hears about them.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    manager.mTag, ex
                )
            )
        }
    }

    override fun failed(ex: ContentException?) {
        manager.findPublishedEditionDownloadListener(publishedEdition.publishedGUID)?.forEach {
            it.failed(ex)
        }
    }
}

/*
 * Handles the result of saving an edition that was marked as fully downloaded. On success it sends
 * a download tracking event. It then tells every listener registered for the published GUID that
 * the second stage finished for the given downloader type. On failure those same listeners receive
 * the exception.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.timessdk.util.IPublishedEditionListener

internal class MarkCompleteContentListener(private val manager: PublishedEditionsManager, private val publishedEdition: PublishedEdition, private val content: PageCollection, private val downloaderType: Class<out IPublishedEditionDownloader>):
    IContentManager.IContentListener<PageCollection> {
    override fun deliverContent(insertedContent: PageCollection) {
        // Event data comes from the collection passed at construction, not from the one the save
        // returned. Tracking is skipped unless the tracking manager is the SDK's own.
        ReaderManagerInstance.getInstance()?.trackingManager?.let { trackingManager ->
            if(trackingManager is ISdkTrackingManager) {
                trackingManager.trackEvent("feedEdition.download",
                    hashMapOf(
                        "%DATE%" to content.date,
                        "%PUBLICATION_NAME%" to if(content is ReaderEdition) content.publicationName else null,
                    )
                )
            }
        }

        // A null listener list means nobody is notified.
        manager.findPublishedEditionDownloadListener(publishedEdition.publishedGUID)?.forEach { l: IPublishedEditionListener ->
            l.secondStageComplete(downloaderType)
        }
    }

    override fun failed(ex: ContentException) {
        manager.findPublishedEditionDownloadListener(publishedEdition.publishedGUID)?.forEach { l ->
            l.failed(ex)
        }
    }
}

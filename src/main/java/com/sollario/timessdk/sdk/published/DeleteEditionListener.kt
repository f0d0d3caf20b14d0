/*
 * First step of deleting a downloaded edition, run once the edition is loaded. It sends a tracking
 * event and clears the downloaded flag and download time. It then removes the stored
 * published-edition record and saves the edition, with DeleteEditionContentListener handling that
 * save. Any exception is reported and turned into a single failed() call; otherwise complete() is
 * called.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.utilities.Listeners

internal class DeleteEditionListener(private val listener: Listeners.CompleteFailedListener?, private val downloadedEdition: PageCollection, private val manager:PublishedEditionsManager):
    IContentManager.IContentListener<PageCollection> {
    override fun failed(ex: ContentException) {
        try {
            listener?.failed()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun deliverContent(content: PageCollection) {
        try {
            // Tracking happens only when the reader's tracking manager is the SDK's own
            // implementation. The publication name is null for collections that are not a
            // ReaderEdition.
            ReaderManagerInstance.getInstance()?.trackingManager?.let { trackingManager ->
                if(trackingManager is ISdkTrackingManager) {
                    trackingManager.trackEvent("feedEdition.downloadDeleted",
                        hashMapOf(
                            "%DATE%" to downloadedEdition.date,
                            "%PUBLICATION_NAME%" to if(content is ReaderEdition) content.publicationName else null,
                        )
                    )
                }
            }

            if (content is TemplateEdition) {
                content.setIsDownloaded(false)
                content.downloadTime = 0
                // The record key is the edition GUID joined with the epoch publication date; for
                // example, "g1" and 42 give "g142". The same key is used both to load and to
                // delete the record.
                val identifier = content.editionGuid + content.epochPubDate
                // The record is loaded before it is deleted so its dates can still go on the
                // deleted-edition action.
                val publishedEdition = manager.loadPublishedEdition(identifier)
                manager.deletePublishedEdition(identifier, publishedEdition)
                manager.mReaderManager.contentManager?.updateEdition(content, DeleteEditionContentListener(manager, downloadedEdition, publishedEdition, listener))
            }
        } catch (t: Throwable) {
            // The finally block calls failed() even if reporting throws, so the caller is never
            // left waiting. The return stops complete() from also being called.
            try {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, manager.mTag, t))
            } finally {
                listener?.failed()
            }
            return  //don't do any more work, just return
        }
        // Reached whenever the try block finishes, including when the content is not a
        // TemplateEdition and nothing was deleted.
        listener?.complete()
    }
}

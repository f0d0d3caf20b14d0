/*
 * Reconciles locally stored editions with an application's published-editions model once the
 * content list arrives. Each published edition takes one of three paths. A local edition whose
 * stored published record has a different published GUID is deleted; any other matched edition has
 * its contents loaded and is recorded as downloaded; an edition with no local content is inserted
 * as a new template. Each path's completion acquires a permit from the semaphore kept in
 * mLoadSemaphore, and the caller's listener receives the model when the permits run out.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.Listeners

import java.util.concurrent.Semaphore

class UpdateDownloadedEditionsListener(
    val listener: PublishedEditionsListener?,
    val manager: PublishedEditionsManager,
    val applicationGuid: String
) : IContentManager.IContentListListener<List<PageCollection>> {

    override fun failed(ex: ContentException?) {
        listener?.failed(ex)
    }

    override fun deliverContent(content: List<PageCollection>?) {
        try {
            // The model is looked up by applicationGuid, so the manager must already hold it for
            // this application; otherwise the listener is answered with null below.
            val publishedEditionsModel = manager.mPublishedEditions[applicationGuid]
            publishedEditionsModel?.also { editionsModel ->
                editionsModel.flattenedList?.takeIf { it.isNotEmpty() }?.also { list ->
                    // One permit per published edition; the listener is notified once every edition has taken its permit
                    val semaphore = Semaphore(list.size)
                    // Callbacks look the semaphore up by applicationGuid when they finish, so a
                    // later call for the same application replaces the one they use. An empty or
                    // missing list is answered directly after this block.
                    manager.mLoadSemaphore.put(applicationGuid, semaphore)

                    // Local content is matched by comparing its id with the published editionGUID;
                    // with null content, every published edition takes the insert path.
                    list.forEach { publishedEdition ->
                        val edition =
                            content?.find { edition -> edition.id == publishedEdition.editionGUID }
                        if (edition != null) {
                            //Load local Published Edition
                            val loadedPublishedEdition =
                                manager.loadPublishedEdition(edition.editionGuid + (edition as? TemplateEdition)?.epochPubDate)
                            // A missing stored record, or one whose published GUID matches, leads
                            // to loading the contents instead of deleting.
                            if (loadedPublishedEdition != null && loadedPublishedEdition.publishedGUID != publishedEdition.publishedGUID) {
                                //Delete if no Published GUID match
                                manager.deleteEdition(
                                    manager.mReaderManager.applicationContext,
                                    edition,
                                    object : Listeners.CompleteFailedListener {
                                        override fun complete() {
                                            try {
                                                manager.mLoadSemaphore[applicationGuid]?.acquire()
                                                // Worked example: with three published editions the
                                                // semaphore starts at 3, the completions leave 2, 1
                                                // and 0, and only the completion that sees 0
                                                // notifies the listener.
                                                if (manager.mLoadSemaphore[applicationGuid]?.availablePermits() == 0) {
                                                    listener?.publishedEditionsObtained(
                                                        publishedEditionsModel
                                                    )
                                                }
                                            } catch (ex: Throwable) {
                                                // An exception while taking the permit is reported
                                                // and sent to the listener as a failure in place of
                                                // the model.
                                                val exception = ContentException(ContentException.Reason.EXCEPTION, manager.mTag, ex)
                                                ReaderManager.reportError(exception)
                                                listener?.failed(exception)
                                            }
                                        }

                                        // A failed deletion still counts as finished, so it takes
                                        // its permit the same way as a successful one.
                                        override fun failed() = complete()
                                    })
                            } else {

                                // Load the published edition contents, then record the edition as downloaded
                                manager.loadPublishedEditionContents(publishedEdition) {
                                    // The edition is recorded under its published GUID only after
                                    // its contents load; without a GUID it is not recorded but
                                    // still takes a permit.
                                    publishedEdition.publishedGUID?.let { guid ->
                                        manager.mDownloadedEditions
                                            ?.put(guid, edition)
                                    }
                                    manager.mLoadSemaphore[applicationGuid]?.acquire()
                                    if (manager.mLoadSemaphore[applicationGuid]?.availablePermits() == 0) {
                                        listener?.publishedEditionsObtained(
                                            publishedEditionsModel
                                        )
                                    }
                                }
                            }
                        } else {
                            // A published edition with no local match becomes a new template
                            // edition whose id is the edition GUID and whose url and key are both
                            // the edition link.
                            val contentItem = TemplateEdition()
                            contentItem.id = publishedEdition.editionGUID
                            contentItem.url = publishedEdition.editionLink
                            contentItem.key = contentItem.url
                            contentItem.pageType = "template"

                            SdkManagerInstance.getInstance()?.getReaderManager()?.contentManager?.insertEdition(
                                contentItem,
                                object : IContentManager.IContentListener<PageCollection> {
                                    override fun deliverContent(content: PageCollection?) {
                                        // A successful insert takes this edition's permit, just
                                        // like a finished deletion or load.
                                        manager.mLoadSemaphore[applicationGuid]?.acquire()
                                        if (manager.mLoadSemaphore[applicationGuid]?.availablePermits() == 0) {
                                            listener?.publishedEditionsObtained(
                                                publishedEditionsModel
                                            )
                                        }
                                    }

                                    override fun failed(ex: ContentException?) {
                                        listener?.failed(ex)
                                    }
                                })
                        }
                    }
                } ?: listener?.publishedEditionsObtained(publishedEditionsModel)
            } ?: run {
                // When no model is stored for the application, the listener is still answered,
                // with null.
                listener?.publishedEditionsObtained(null)
            }
        } catch (ex: Throwable) {
            // Any exception while walking the list is reported and also passed to the listener as
            // an EXCEPTION failure tagged with mTag.
            val exception = ContentException(
                ContentException.Reason.EXCEPTION,
                manager.mTag, ex
            )
            ReaderManager.reportError(exception)
            listener?.failed(exception)
        }
    }
}

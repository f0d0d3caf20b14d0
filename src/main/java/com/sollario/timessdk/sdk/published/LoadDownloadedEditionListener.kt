/*
 * Receives a loaded downloaded edition and caches it in the manager's downloaded-editions map
 * under the published GUID. It then hands the edition to the template edition callback. A
 * collection that is not a TemplateEdition is neither cached nor passed on.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.ITemplateEditionListener

internal class LoadDownloadedEditionListener(private val publishedEdition: PublishedEdition?, private val completion: ITemplateEditionListener?,private val manager:PublishedEditionsManager):
    IContentManager.IContentListener<PageCollection> {
    override fun deliverContent(content: PageCollection) {
        try {
            if (content is TemplateEdition) {
                // Without a published record or GUID, the edition is not cached but the callback
                // still runs.
                publishedEdition?.publishedGUID?.let { id ->
                    manager.mDownloadedEditions?.put(id, content)
                }
                completion?.obtainedTemplateEdition(content)
            }
        } catch (t: Throwable) {
            // Exceptions from caching or from the callback are reported through ReaderManager
            // instead of reaching the content manager.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, manager.mTag, t))
        }
    }

    override fun failed(ex: ContentException) {}
}

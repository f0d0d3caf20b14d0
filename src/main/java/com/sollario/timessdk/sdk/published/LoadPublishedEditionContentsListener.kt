/*
 * Receives the content model of a published edition and stores it in the manager's content-model
 * map, keyed by the edition's id. It then passes the model to the completion lambda. A null model
 * leads to neither a cache entry nor a callback, and failures are only logged.
 */
package com.sollario.timessdk.sdk.published

import android.util.Log
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.PublishedEditionsContentListener

internal class LoadPublishedEditionContentsListener(private val publishedEdition: PublishedEdition?, private val completion: ((PublishedEditionContentModel)-> Unit)?, private val manager:PublishedEditionsManager):
    PublishedEditionsContentListener {
    override fun publishedEditionContentObtained(publishedEditionContentModel: PublishedEditionContentModel?) {
        publishedEditionContentModel?.let {
            try {
                // Without an id the model is not cached, but the completion still runs.
                publishedEdition?.id?.let { id ->
                    manager.mPublishedEditionContentModels.put(id, publishedEditionContentModel)
                }
                completion?.invoke(it)
            } catch (t: Throwable) {
                // Exceptions from caching or from the completion are reported, not rethrown.
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, manager.mTag, t))
            }
        }
    }

    override fun failed(ex: ContentException) {
        Log.w(this::class.java.simpleName, "failed: ", ex)
    }
}

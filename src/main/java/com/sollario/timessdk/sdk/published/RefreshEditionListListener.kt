/*
 * Wraps an edition-list refresh for a caller. Unless the refresh is silent, the manager's
 * handleRefreshedEditions receives the three edition GUIDs and the obtained model before the model
 * is forwarded to the optional caller listener; failures go straight to that listener.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

class RefreshEditionListListener(
    val silent: Boolean,
    val manager: PublishedEditionsManager,
    val previousEditionGuid: String?,
    val editionGuid: String?,
    val currentPublishedGuid: String?,
    val publishedEditionsListener: PublishedEditionsListener?
) :
    PublishedEditionsListener {

    override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
        // A silent refresh skips the manager's handling entirely, so only the caller's listener
        // sees the new list.
        if (!silent) {
            manager.handleRefreshedEditions(
                previousEditionGuid,
                editionGuid,
                currentPublishedGuid,
                publishedEditionsModel
            )
        }
        publishedEditionsListener?.publishedEditionsObtained(publishedEditionsModel)
    }

    override fun failed(ex: ContentException?) {
        publishedEditionsListener?.failed(ex)
    }
}

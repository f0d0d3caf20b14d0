/*
 * Bridges a feed request to list-edition parsing: a delivered feed goes to
 * SdkManager.parseListEditions with the guid given at construction, and a failure is passed
 * straight to the optional editionsListener.
 */
package com.sollario.timessdk.sdk

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.timessdk.util.ListEditionsListener

internal class DownloadListEditionsListener(private val editionsListener: ListEditionsListener?,
                                                   private val manager: SdkManager,
                                                   private val guid: String):IContentManager.IContentListener<Feed> {

    /**
     * The exception may be null and is forwarded unchanged.
     */
    override fun failed(exception: ContentException?) {
        editionsListener?.failed(exception)
    }

    override fun deliverContent(feed: Feed?) {
        // Parses with the guid the list was fetched for; the result reaches editionsListener only
        // through parseListEditions.
        manager.parseListEditions(feed, guid, editionsListener)
    }
}

/*
 * Extends the file-list loader with the steps of a full edition download. downloadEdition starts
 * it and takes every manager it needs plus an optional listener. Each fetched item or failed fetch
 * is handed to the two process methods, and the queue, batch and group methods move the work
 * forward. Every method returns a Boolean. downloadPublishedEditionFileGroups takes null when no
 * group list is passed.
 */
package com.sollario.timessdk.sdk.published

import android.content.Context
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.IPathManager
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.IParserManager
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.IPublishedEditionListener

/**
 * Downloads a whole published edition: its file list, then the first zip groups, then the rest.
 * Made by class (newInstance), so implementations need a public no-argument constructor.
 */
interface IPublishedEditionDownloader : IPublishedEditionLoader {

    fun downloadEdition(
        context: Context,
        publishedEdition: PublishedEdition,
        contentManager: IContentManager,
        parserManager: IParserManager,
        pathManager: IPathManager,
        cacheManager: ICacheManager,
        listener: IPublishedEditionListener?
    ): Boolean

    /**
     * The content is nullable, so implementations receive and must handle a null item.
     */
    fun processDownloadedItem(content: ByteContent?): Boolean

    fun processDownloadItemFailed(contentException: ContentException): Boolean

    fun downloadPublishedEditionFileGroups(groupsToDownload: ArrayList<String>? = null): Boolean

    fun processQueue(): Boolean

    fun processBatch(): Boolean

    fun cancelDownload(): Boolean
}

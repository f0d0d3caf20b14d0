/*
 * Declares how published editions are downloaded and how their progress is reported. Listeners are
 * registered per application guid for the edition list and per published guid for single editions.
 * Downloads use a settable IPublishedEditionDownloader class, and further editions can be queued.
 * The notify* methods carry a download through its file list, a first stage, a second stage and
 * progress updates, or to failure with an optional ContentException.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.parser.published.PublishedEditionsParser
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener

interface IPublishedEditionsDownloadManager {
    fun setPublishedEditionsListener(applicationGuid: String?, listener : PublishedEditionsListener) : Boolean
    fun removeListener(publishedGuid : String, listener : IPublishedEditionListener) : Boolean

    fun cleanUp(applicationGuid : String?)

    /**
     * With a guid this asks about one edition; the overload below takes no arguments.
     */
    fun isDownloadInProgress(publishedGuid: String?): Boolean
    fun isDownloadInProgress(): Boolean
    fun getCurrentDownload () : PublishedEdition?

    //Notifiers
    fun notifyDownloadedFileList(publishedGuid : String, fileList: PublishedEditionContentModel): Boolean
    fun notifyFirstStateComplete(publishedGuid : String, publishedEditionContentModel: PublishedEditionContentModel?): Boolean
    /**
     * The downloader class travels with the second-stage result, so a receiver can compare it with
     * the classes set through setDownloaderClass() and setReadOnTheFlyDownloaderClass().
     */
    fun notifySecondStageComplete(publishedGuid : String, publishedEdition: PublishedEdition, downloaderType : Class<out IPublishedEditionDownloader>): Boolean
    fun notifyFailed(editionGuid : String, ex : ContentException?): Boolean
    /**
     * Progress has two levels, stageCurrent of stageTotal and current of total within that stage;
     * for example stage 1 of 2 with 30 of 120 done.
     */
    fun notifyProgressUpdate(publishedGuid : String,  stageCurrent : Int, stageTotal : Int, current: Int, total: Int): Boolean

    fun downloadPublishedEdition(publishedEdition: PublishedEdition,
                                 listener: IPublishedEditionListener?,
                                 isFromReader: Boolean): Boolean


    /**
     * removeListeners defaults to false, so a cancel keeps the registered listeners unless the
     * caller passes true.
     */
    fun cancelDownload(
        edition : PublishedEdition,
        sendNotify: Boolean,
        removeListeners: Boolean = false
    ) : Boolean
    fun addListener(publishedGuid: String, listener: IPublishedEditionListener): Boolean

    //Downloads Queue
    fun enqueDownload(currentDownload: PublishedEdition)

    //Downloads list
    fun downloadPublishedEditions(url : String? = null,
                                  accountGuid : String? = null,
                                  applicationGuid : String? = null): Boolean

    /**
     * The application guid and the feed are both nullable.
     */
    fun parseListPublishedEditions(applicationGuid: String?, feed: Feed?): Boolean

    //Getters
    fun getPublishedDownloaderClass() : Class<out IPublishedEditionDownloader>

    //Setters
    fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean)
    fun setDownloaderClass(publishedDownloaderClass: Class<out IPublishedEditionDownloader>)
    fun setReadOnTheFlyDownloaderClass(publishedDownloaderClass: Class<out IPublishedEditionDownloader>)
    fun getPublishedEditionsListParser(applicationGuid: String?): PublishedEditionsParser

}

/*
 * Picks a hashmaps link from a PublishedEdition, fetches it as a feed through the content manager
 * and parses it with PublishedEditionContentParser through the parser manager. The listener
 * receives the result asynchronously: either a parsed model, or a ContentException for a missing
 * link, a null parse, a parser exception or a fetch failure. The Boolean return only says whether
 * the request was sent. With mDownloadOnWifiOnly set, a mobile connection is limited to cached
 * data.
 */
package com.sollario.timessdk.sdk.published

import android.content.Context
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.parser.IParserManager
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.parser.published.PublishedEditionContentParser
import com.sollario.timessdk.util.PublishedEditionsContentListener
import com.sollario.utilities.NetworkUtils

/**
 * Loads the file list of a published edition (its hashmaps document, the low-res one when the
 * edition is read in low resolution) and parses it into a [PublishedEditionContentModel].
 */
open class PublishedEditionLoader : IPublishedEditionLoader {

    open var mDownloadOnWifiOnly = false

    override fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean) {
        mDownloadOnWifiOnly = downloadOnWifiOnly
    }

    override fun downloadPublishedEditionContentFile(
        context: Context?,
        publishedEdition: PublishedEdition?,
        listener: PublishedEditionsContentListener?,
        contentManager: IContentManager?,
        parserManager: IParserManager?
    ): Boolean {
        try {
            // Low resolution applies only when the SDK manager exists and returns true for this
            // edition; a missing manager gives false through the == true comparison.
            val lowRes = SdkManagerInstance.getInstance()?.shouldUseLowResImages(publishedEdition?.editionGUID) == true
            // Uses the low-res link only when low res is wanted and that link is non-empty;
            // otherwise it uses the normal link, which may itself be empty.
            val url = if (lowRes && !publishedEdition?.hashmapsLowResLink.isNullOrEmpty()) publishedEdition?.hashmapsLowResLink else publishedEdition?.hashmapsLink
            // With no link or no content manager, the listener is told at once with INVALID_URL
            // and false is returned.
            if (url.isNullOrEmpty() || contentManager == null) {
                listener?.failed(ContentException(ContentException.Reason.INVALID_URL, javaClass.simpleName))
                return false
            }
            val options = ContentOptions()
            // On a connected network that is not Wi-Fi, with the Wi-Fi-only flag set, only cached
            // content may be used. With no connection, or on Wi-Fi, the network is preferred.
            options.cacheStrategy = if (mDownloadOnWifiOnly && NetworkUtils.isConnected(context) && !NetworkUtils.isConnectedWifi(context)) "cache_only" else "prefer_network"
            contentManager.getFeed(url, options, object : IContentManager.IContentListener<Feed> {
                override fun deliverContent(feed: Feed?) {
                    try {
                        // A null parser manager gives a null model, which is reported as a failure
                        // below. A result of another type fails the cast, and that exception is
                        // caught and reported with its cause.
                        val model = parserManager?.parse(PublishedEditionContentParser(), feed?.content, null) as PublishedEditionContentModel?
                        if (model != null) {
                            listener?.publishedEditionContentObtained(model)
                        } else {
                            listener?.failed(ContentException(ContentException.Reason.EXCEPTION, this@PublishedEditionLoader.javaClass.simpleName))
                        }
                    } catch (e: Throwable) {
                        listener?.failed(ContentException(ContentException.Reason.EXCEPTION, this@PublishedEditionLoader.javaClass.simpleName, e))
                    }
                }

                override fun failed(exception: ContentException?) {
                    // A failure that arrives without an exception still reaches the listener as a
                    // generic EXCEPTION.
                    listener?.failed(exception ?: ContentException(ContentException.Reason.EXCEPTION, this@PublishedEditionLoader.javaClass.simpleName))
                }
            })
            // True means only that the request was handed to the content manager; the outcome
            // arrives later through the listener.
            return true
        } catch (e: Throwable) {
            // An exception while setting up the request is both reported globally and passed to
            // the listener, and then false is returned.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            listener?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        return false
    }
}

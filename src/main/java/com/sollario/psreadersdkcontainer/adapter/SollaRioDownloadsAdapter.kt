/*
 * A downloads list adapter that handles TemplateEdition items itself and passes every other
 * edition to DownloadsAdapter. Subtitles come from a PublishedEdition looked up in
 * mPublishedEditionsMap. Thumbnails come from the edition's first page, then from firstPages, then
 * from the edition image. The class only reads firstPages and mPublishedEditionsMap, so both must
 * be filled before binding for these lookups to succeed. Deleting a template edition first fetches
 * its page collection and then asks publishedEditionsManager to delete it; each outcome of that
 * fetch and delete ends in deletionCompleted.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.view.View

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.adapter.DownloadsAdapter
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.DownloadViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.utilities.Listeners

import java.util.Calendar
import java.util.HashMap

open class SollaRioDownloadsAdapter(clickListener: View.OnClickListener,
                                     blockedClickListener: View.OnClickListener): DownloadsAdapter(clickListener, blockedClickListener) {
    /**
     * getImageUrl searches this list by editionGuid when the edition's own first page has no
     * thumbnail.
     */
    var firstPages = ArrayList<BaseReaderPage>()
    /**
     * Keys are editionGuid concatenated with epochPubDate as text; for example, guid "abc" with
     * epochPubDate 42 gives "abc42", and getSubTitle and onHandleDelete both build keys this way.
     */
    open val mPublishedEditionsMap = HashMap<String, PublishedEdition>()

    /**
     * Tints subText with the "reader_icon_primary" style, passing its current text color, or 0
     * when subText is null; errors are printed and the base binding stays.
     */
    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        super.onBindViewHolder(contentViewHolder, position)
        try {
            if(contentViewHolder is DownloadViewHolder) {
                val stylingManager = ReaderManagerInstance.getInstance().stylingManager
                if(stylingManager != null) {
                    stylingManager.applyImageTint(contentViewHolder.subText, "reader_icon_primary", contentViewHolder.subText?.currentTextColor ?: 0)
                }
            }
        } catch (e: Throwable) { e.printStackTrace() }
    }

    override fun getSubTitle(content: ReaderEdition?): String? {
        if(content is TemplateEdition) {
            var publishedEdition: PublishedEdition? = null
            val key = content.editionGuid + content.epochPubDate
            if(mPublishedEditionsMap.containsKey(key)) {
                publishedEdition = mPublishedEditionsMap[key]
            }

            // With no published edition, epochPubDate is read as epoch milliseconds through a
            // Calendar and formatted with the output format.
            if(publishedEdition == null) {
                val cal = Calendar.getInstance()
                cal.timeInMillis = content.epochPubDate
                return mOutputDateFormat?.format(cal.time)
            }

            // A null date skips both parse attempts and goes to the base subtitle.
            val date = publishedEdition.date
            if(date != null) {
                try {
                    val publishedDate = mInputDateFormat?.parse(date)
                    if(publishedDate != null) {
                        return mOutputDateFormat?.format(publishedDate)
                    }
                } catch (e: Throwable) {
                    // Unlike the archive adapter, the second format here parses the cleaned date:
                    // "5th March 2021 - 7th March 2021" becomes "5 March 2021" before parsing.
                    try {
                        // Keeps only the first date of a range and strips ordinal suffixes
                        val dateParts = date.split(" - ")
                        val dateToParse = dateParts[0].replace(Regex("(?<=\\d)(th|nd|rd|st) "), " ")
                        val publishedDate = mInputSecondDateFormat?.parse(dateToParse)
                        if(publishedDate != null) {
                            return mOutputDateFormat?.format(publishedDate)
                        }
                    } catch (ex: Throwable) {}
                }
            }
        }
        // Reached for non-template editions, for a null published date, or when both parses fail
        // or return null.
        return super.getSubTitle(content)
    }

    /**
     * The order is: first page thumbnail, the first firstPages entry with the same editionGuid and
     * a non-empty thumbnail, the edition image, then the base class.
     */
    override fun getImageUrl(contentItem: ReaderEdition?): String? {
        if(contentItem is TemplateEdition) {
            if (contentItem.pages != null && contentItem.pages!!.isNotEmpty()) {
                val firstPage = contentItem.pages!![0]
                if(firstPage is TemplatePage) {
                    if (firstPage.thumbnailUrl != null && firstPage.thumbnailUrl!!.isNotEmpty()) {
                        return firstPage.thumbnailUrl
                    }
                }
            }
            if (firstPages.isNotEmpty()) {
                for(page in firstPages) {
                    if(page is TemplatePage) {
                        if(page.editionGuid == contentItem.editionGuid) {
                            if (page.thumbnailUrl != null && page.thumbnailUrl!!.isNotEmpty()) {
                                return page.thumbnailUrl
                            }
                        }
                    }
                }
            }
            val image = contentItem.image
            if(image != null && image.isNotEmpty()) {
                return image
            }
        }
        return super.getImageUrl(contentItem)
    }

    /**
     * Does nothing when holder or content is null. The downloads button shows its working state
     * before the asynchronous fetch starts.
     */
    override fun onHandleDelete(holder: ContentViewHolder?, content: ReaderEdition?) {
        if (holder != null && content != null) {
            try {
                holder.mDownloadsBtn?.setShowWorking()

                if(content is TemplateEdition) {
                    // Fetches the edition's page collection by guid with the "template" type so
                    // publishedEditionsManager can delete it.
                    SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getEdition(content.editionGuid, "template", object : IContentManager.IContentListener<PageCollection> {
                        override fun deliverContent(pageCollection: PageCollection?) {
                            val key = content.editionGuid + content.epochPubDate
                            // Deletion is attempted only for editions known to
                            // mPublishedEditionsMap with a delivered collection; otherwise the
                            // item is completed at once.
                            if(mPublishedEditionsMap[key] != null && pageCollection != null) {
                                SdkManagerInstance.getInstance()?.publishedEditionsManager?.deleteEdition(holder.itemView.context, pageCollection, object : Listeners.CompleteFailedListener {
                                    override fun complete() {
                                        deletionCompleted(content)
                                    }

                                    // A failed deletion still calls deletionCompleted, so the item
                                    // is finished either way.
                                    override fun failed() {
                                        deletionCompleted(content)
                                    }
                                })
                            } else {
                                deletionCompleted(content)
                            }
                        }

                        // The error is reported only when one is given, and the item is completed
                        // in both cases.
                        override fun failed(ex: ContentException?) {
                            if (ex != null) {
                                ReaderManager.reportError(ex)
                            }
                            deletionCompleted(content)
                        }
                    })
                }
                else {
                    super.onHandleDelete(holder, content)
                }
            } catch (e: Throwable) {
                // Only exceptions thrown while starting the delete land here; they are reported as
                // ContentException with reason EXCEPTION.
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG, e))
            }
        }
    }
}

/*
 * Customises the bookmarks list so that template pages, popups and reader pages show titles, dates
 * and thumbnails taken from their own data, the inherited mEditionMap and published-edition
 * records. Article-style template pages get view type 3, which getLayout maps to the feed-article
 * bookmark layout. Each getter tries its sources in a fixed order and returns the base adapter's
 * result when none of them yields a value. This class only reads mPublishedEditionsMap, which
 * getSubTitle uses to find a record for a page's edition.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.text.Html
import android.text.TextUtils
import android.view.View

import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.readerui.component.adapter.BookmarksAdapter
import com.sollario.readerui.component.viewholder.BookmarkViewHolder
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition

import java.util.Calendar
import java.util.Date

open class SollaRioBookmarksAdapter(clickListener: View.OnClickListener) : BookmarksAdapter(clickListener) {

    /**
     * The key is editionGuid joined to epochPubDate as text; for example, GUID "ab" with pub date
     * 5 gives "ab5". A missing entry makes getSubTitle format epochPubDate directly.
     */
    val mPublishedEditionsMap = HashMap<String, PublishedEdition>()

    override fun getItemViewType(position: Int): Int {
        // Article and multi-article template pages share type 3, and every other template page
        // gets 1; content that is not a template page keeps the base view type.
        return when (items[position] as BaseContent) {
            is TemplatePage -> {
                // Check if article view
                if ((items[position] as TemplatePage).originalTemplateName == "templateArticle" ||
                    (items[position] as TemplatePage).originalTemplateName == "templateMultiArticles")  {
                    3
                } else {
                    1
                }
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        try {
            if (holder is BookmarkViewHolder) {
                // Tints the subtitle view using the styling key "reader_icon_primary" and passes
                // its current text colour, or 0 when subText is null. Any failure is printed and
                // the row stays as bound.
                ReaderManagerInstance.getInstance().getStylingManager()?.applyImageTint(
                    holder.subText,
                    "reader_icon_primary",
                    holder.subText?.currentTextColor ?: 0
                )
            }
        } catch (exception: Throwable) {
            exception.printStackTrace()
        }
    }

    override fun getLayout(viewType: Int): Int {
        if (viewType == 3) {
            return R.layout.ps_item_bookmark_feedarticle
        }
        return super.getLayout(viewType)
    }

    override fun updatePublicationTitle(holder: ContentViewHolder?, content: BaseContent?) {
        try {
            if (holder is BookmarkViewHolder) {
                // Calls super.getTitle and not this class's override, so this title line skips the
                // page-specific rules below.
                holder.mContentTitle?.text = super.getTitle(content)
            }
        } catch (exception: Throwable) {
            exception.printStackTrace()
        }
    }

    /**
     * The branches are tried in order, and a type that matches more than one uses the first. Each
     * branch that finds nothing falls through to the base title.
     */
    override fun getTitle(content: BaseContent?): String? {
        // Check pdf or interactive page
        when (content) {
            is TemplatePage -> {
                // Check if article view
                if ((content as TemplatePage).originalTemplateName == "templateArticle" ||
                    (content as TemplatePage).originalTemplateName == "templateMultiArticles"
                ) {
                    // The first article's headline wins; a missing list, article or headline falls
                    // through to the base title.
                    content.fullArticles?.firstOrNull()?.headline?.let {
                        return it
                    }
                } else {
                    // OTHERWISE WE NEED THE HEADER FROM EDITION MAP
                    if (mEditionMap?.containsKey(content.editionGuid) == true) {
                        // Other template pages show their edition's name, but only when the map
                        // holds a ReaderEdition for the page's GUID.
                        val publication = mEditionMap?.get(content.editionGuid)
                        if (publication is ReaderEdition) {
                            return publication.getName()
                        }
                    }
                }
            }
            is PopupPage -> {
                // displayName is preferred over getName; when both are null, the base title is
                // used.
                var name = content.displayName
                if (name == null) {
                    name = content.getName()
                }
                if (name != null) {
                    // Decoding twice turns names escaped twice into plain text, e.g. "&amp;amp;"
                    // to "&amp;" to "&".
                    return Html.fromHtml(Html.fromHtml(name, 0).toString(), 0).toString()
                }
            }
            is BaseReaderPage -> {
                // Other reader pages show their edition's publication name, not the edition name
                // used for template pages.
                if (mEditionMap?.containsKey(content.getEditionGuid()) == true) {
                    val publication = mEditionMap?.get(content.getEditionGuid())
                    if (publication is ReaderEdition) {
                        return publication.getPublicationName()
                    }
                }
            }
        }
        return super.getTitle(content)
    }

    override fun getSubTitle(content: BaseContent?): String? {
        when (content) {
            is TemplatePage -> {
                if (!TextUtils.isEmpty(content.date)) {
                    // The page's own date comes first: the SDK formats it, and the raw value is
                    // returned when the SDK or its formatter gives null.
                    return SdkManagerInstance.getInstance()?.formatTimeStampToDate(content.date) ?: content.date ?: ""
                }

                // GET DATE FROM EDITION
                val baseEdition : PageCollection? = mEditionMap?.get(content.editionGuid)

                // The lookup misses when the map is null or the GUID is unknown, and then only the
                // first article's publish time can supply a date.
                baseEdition?.let {
                    if (baseEdition is TemplateEdition) {
                        // CHANGE DATE TO DEFAULT DATE AND TIME
                        val key = content.editionGuid + baseEdition.epochPubDate
                        val publishedEdition = if (mPublishedEditionsMap.containsKey(key)) {
                            mPublishedEditionsMap[key]
                        } else {
                            null
                        }

                        // When there is no published-edition record, the edition's epoch
                        // milliseconds are formatted with mOutputDateFormat, which gives null if
                        // that format is unset.
                        if (publishedEdition == null) {
                            val calendar: Calendar = Calendar.getInstance()
                            calendar.timeInMillis = baseEdition.epochPubDate
                            return mOutputDateFormat?.format(calendar.time)
                        } else {
                            publishedEdition.date?.let { dateString ->
                                try {
                                    // The record's date is parsed with mInputDateFormat first, and
                                    // a parse exception moves on to the second input format.
                                    val date: Date? = mInputDateFormat?.parse(dateString)
                                    date?.let {
                                        return mOutputDateFormat?.format(date)
                                    }
                                } catch (ex: Throwable) {
                                    // Try and parse xth and xrd
                                    try {
                                        // Keeps only the text before " - " and removes an ordinal
                                        // suffix after a digit that is followed by a space; for
                                        // example, "5th Mon - extra" becomes "5 Mon". If both
                                        // parses fail, the edition's own date is tried next.
                                        val date: Date? = mInputSecondDateFormat?.parse(dateString.split(" - ")[0].replace(Regex("(\\d)(th|nd|rd|st) "), "$1 "))
                                        date?.let {
                                            return mOutputDateFormat?.format(date)
                                        }
                                    } catch (ignored: Throwable) {
                                    }
                                }
                            }
                        }
                    }

                    // Reached for editions that are not TemplateEdition, or when the record yields
                    // no date. The edition's date is shortened by the SDK, or returned raw.
                    if (!TextUtils.isEmpty(baseEdition?.getDate())) {
                        return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(baseEdition?.getDate()) ?: baseEdition?.getDate() ?: ""
                    }
                }

                // This is the last source for template pages: the first article's publishDatetime,
                // short-formatted or raw, or "" when it is null. An empty or null article list
                // falls to the base subtitle.
                content.fullArticles?.let {
                    if (it.size > 0) {
                        val article = content.fullArticles?.get(0)

                        SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(article?.publishDatetime)?.let {
                            return it
                        }

                        return article?.publishDatetime ?: ""
                    }
                }
            }
        }
        return super.getSubTitle(content)
    }

    /**
     * Only template pages get a custom URL. A null result, which an overriding
     * getImageForTemplatePage may return, falls back to the base URL.
     */
    override fun getImageUrl(content: BaseContent?): String? {
        // Check pdf or interactive page
        when (content) {
            is TemplatePage -> {
                val url = getImageForTemplatePage(content)
                if (url != null) {
                    return url
                }
            }
            else -> {}
        }

        return super.getImageUrl(content)
    }


    /**
     * For article and PDF-style templates, the URL comes from the first article's lead asset, then
     * its first video, then its first image. Each is resolved by checkAsset using the
     * low-resolution preference for the page's edition. Webview templates use the page thumbnail.
     * Any empty result falls back to the page JPG endpoint, then the thumbnail, then "".
     */
    protected open fun getImageForTemplatePage(page: TemplatePage?) : String? {
        // Full resolution is used when the SDK instance is unavailable.
        val useLowRes = SdkManagerInstance.getInstance()?.shouldUseLowResImages(page?.editionGuid) ?: false

        var url : String? = null

        when (page?.originalTemplateName) {
            "templateArticle",
            "page_pdf",
            "replica_pdf_page" -> {
                if (page?.fullArticles != null && page?.fullArticles?.isNotEmpty() == true) {
                    val article = page?.fullArticles?.get(0)
                    if (article != null) {
                        // CHECK FOR LEAD ASSET THEN VIDEO ARRAY THEN IMAGES ARRAY
                        when (article.leadAsset) {
                            is TemplateImage -> {
                                url = SdkManagerInstance.getInstance()?.checkAsset(useLowRes, (article.leadAsset as TemplateImage)?.image, (article.leadAsset as TemplateImage)?.imageSmall, page?.editionGuid)
                            }
                            is TemplateVideo -> {
                                url = SdkManagerInstance.getInstance()?.checkAsset(useLowRes, (article.leadAsset as TemplateVideo)?.videoImageUrl, (article.leadAsset as TemplateVideo)?.videoImageUrlSmall, page?.editionGuid)
                            }
                        }
                        // Images are consulted only when the article has no videos, even if the
                        // first video yields no URL.
                        if (TextUtils.isEmpty(url)) {
                            if (article.videos != null && article.videos?.size!! > 0) {
                                url = SdkManagerInstance.getInstance()?.checkAsset(useLowRes, (article.videos?.get(0) as? TemplateVideo)?.videoImageUrl, (article.videos?.get(0) as? TemplateVideo)?.videoImageUrlSmall, page?.editionGuid)
                            } else if (article.images != null && article.images?.size!! > 0) {
                                url = SdkManagerInstance.getInstance()?.checkAsset(useLowRes, (article.images?.get(0) as? TemplateImage)?.image, (article.images?.get(0) as? TemplateImage)?.imageSmall, page?.editionGuid)
                            }
                        }
                        if (TextUtils.isEmpty(article.headline) && TextUtils.isEmpty(article.shortHeadline)) {
                        }
                    }
                }
            }
            "templateWebview" -> {
                url = page?.thumbnailUrl
            }
        }

        if (TextUtils.isEmpty(url)) {
            // Fall back to the page jpg endpoint, then to the thumbnail
            if (!page?.iosPid.isNullOrEmpty()) {
                // The endpoint is built from iosPid and the page's encryption flag.
                url = SdkManagerInstance.getInstance()?.getReaderManager()?.getEndpointManager()?.getPageJpgEndpoint(page?.iosPid, page?.isEncrypted == true, 0).toString()
            } else if (!page?.thumbnailUrl.isNullOrEmpty() && page != null) {
                // Reached only when iosPid is null or empty.
                url = page.thumbnailUrl ?: ""
            } else {
                url = ""
            }
        }

        return url
    }

}

/*
 * BookmarksAdapter lists bookmarked reader pages and popup pages, and uses each row's download
 * button as a bookmark toggle. getItemViewType gives PopupPage items type 2 and all others type 1,
 * and getLayout and getViewHolder turn that type into a layout and a holder. onBindViewHolder runs
 * the base binding and then sets the publication title from mEditionMap and mPublicationsMap, the
 * popup title and the share button's position tag; the share listener reads that tag back to find
 * its item. Deleting goes through the bookmark manager and then removes the row from items, and
 * most methods report any Throwable through NewsstandManager instead of throwing.
 */
package com.sollario.readerui.component.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.BookmarkViewHolder
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.PopupViewHolder

open class BookmarksAdapter(clickListener: View.OnClickListener, mBlockedClickListener: View.OnClickListener? = null, protected val shareClickHandler: ((BaseContent) -> Unit)? = null) : BasicContentAdapter<BaseContent>(clickListener, mBlockedClickListener) {


        /**
         * Keyed by edition guid. It resolves a page's publication name or id for the title, gives
         * the edition name for the subtitle and supplies the collection passed to removeBookmark;
         * while it is null those lookups find nothing.
         */
        var mEditionMap: Map<String, PageCollection>? = null
        /**
         * Put in front of every title built by getTitle, separated by one space.
         */
        var mTitlePrefix: String? = null

        /**
         * If the content is already bookmarked, remove the bookmark
         * otherwise add the bookmark
         *
         * @param holder
         * @param content
         */
        override fun handleDownloadButtonClick(holder: ContentViewHolder?, content: BaseContent?) {
                try {
                        // The current bookmark state decides the action: a bookmarked item is
                        // removed through onHandleDelete, and anything else, including null, goes
                        // to addBookmark.
                        if (content?.isBookmarked == true) {
                            onHandleDelete(holder, content)
                        } else {
                            // Content that is not a BaseReaderPage reaches addBookmark as a null
                            // page. This path does not change items, while the remove path drops
                            // the row.
                            ReaderManagerInstance.getInstance()?.bookmarkManager?.addBookmark(content as? BaseReaderPage, null, true, null)
                        }
                } catch(t: Throwable) {
                        // The Throwable is attached to a ContentException tagged with TAG and
                        // reported, so a failed toggle never propagates out of the click handling.
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
        }

        /**
         * Default view type is 1
         * type 2 = article popup
         *
         * @param position
         * @return
         */
        override fun getItemViewType(position: Int): Int {
                return when {
                        // Only PopupPage items get type 2; every other item, whatever its class,
                        // is type 1.
                        this.items[position] is PopupPage -> 2
                        else -> 1
                }
        }

        /**
         * type 1 = bookmark layout
         * type 2 = article layout
         * default = simple text layout
         *
         * @param viewType
         * @return
         */
        override fun getLayout(viewType: Int): Int {
                // Types 1 and 2 come from getItemViewType; any other value, which a subclass could
                // return, falls back to the simple text layout.
                return when (viewType) {
                        2 -> {
                                R.layout.ps_item_bookmark_article
                        }
                        1 -> {
                                R.layout.ps_item_bookmark
                        }
                        else -> {
                                R.layout.view_simple_text
                        }
                }
        }

        /**
         * type 2 = article viewholder
         * default = bookmark viewholder
         *
         * @param view
         * @param viewType
         * @return
         */
        override fun getViewHolder(view: View, viewType: Int): ContentViewHolder? {
                // PopupViewHolder can be stored in a BookmarkViewHolder variable, so both holder
                // kinds share the download button, share button and content title handling below.
                var contentVH: BookmarkViewHolder = when (viewType) {
                        2 -> {
                                PopupViewHolder(view, mItemClickListener)
                        }
                        else -> {
                                BookmarkViewHolder(view, mItemClickListener)
                        }
                }
                // Each custom download image is copied onto the button only when it has been set,
                // so the button keeps its own default otherwise.
                mDownloadImage?.let {
                        contentVH.mDownloadsBtn?.mDownloadImage = mDownloadImage
                }
                mDownloadCompleteImage?.let {
                        contentVH.mDownloadsBtn?.mDownloadCompleteImage = mDownloadCompleteImage
                }
                mDownloadSelectorImage?.let {
                        contentVH.mDownloadsBtn?.mDownloadSelector = mDownloadSelectorImage
                }
                // The listener is created once per holder and cannot capture a position, so it
                // reads the position tag written by updateShareButton on every bind. With no tag,
                // metaPos stays -1 and the click does nothing. For example, a row bound at
                // position 4 shares items[4].
                contentVH.mShareButton?.setOnClickListener { view ->
                        var metaPos = -1
                        if (view != null) {
                                view?.getTag(com.sollario.readerui.R.id.tag_metaPosition)?.let {
                                        metaPos = it as Int
                                }
                        }
                        if (metaPos != -1) {
                                items?.let {
                                        it[metaPos]?.let {
                                                shareClickHandler?.invoke(it)
                                        }
                                }
                        }
                }
                return contentVH
        }

        /**
         * Default binding
         * Update "publication title"
         * Update "popup title"
         * Update share button position
         * @param contentViewHolder
         * @param position
         */
        override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
                // The base binding runs first, so the title fields set below override whatever it
                // wrote.
                super.onBindViewHolder(contentViewHolder, position)
                try {
                        val content: BaseContent? = this.items[position]
                        updatePublicationTitle(contentViewHolder, content)
                        if (content != null) {
                                updatePopupTitle(contentViewHolder, content)
                        }
                        // Holders are recycled, so the position tag has to be rewritten on every
                        // bind or the share button would point at the item the holder showed
                        // before.
                        updateShareButton(contentViewHolder, position)
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
        }

        protected open fun updateShareButton(holder: ContentViewHolder?, position: Int) {
                try {
                        (holder as? BookmarkViewHolder)?.let {
                                // Only holders that are BookmarkViewHolder, which includes
                                // PopupViewHolder, carry a share button to tag; other holders are
                                // left untouched.
                                it.mShareButton?.setTag(R.id.tag_metaPosition, position)
                        }
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
        }


        /**
         * If provided holder is a popup view holder
         * Update view holder with correct title (display name)
         *
         * @param holder
         * @param content
         */
        protected open fun updatePopupTitle(holder: ContentViewHolder?, content: BaseContent?) {
                // Only PopupViewHolder has mPopupTitle, so other holders are skipped and a null
                // content sets a null text.
                try {
                        (holder as? PopupViewHolder)?.let {
                                (it as? PopupViewHolder)?.mPopupTitle?.text = content?.displayName
                        }
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
        }

        /**
         * Update view holder with correct "publication title"/"masthead name"
         *
         * @param holder
         * @param content
         */
        protected open fun updatePublicationTitle(holder: ContentViewHolder?, content: BaseContent?) {
                try {
                        (holder as? BookmarkViewHolder)?.let {
                                (it as? BookmarkViewHolder)?.let {
                                        // The page's own pubGuid is used first. If it is empty and
                                        // mEditionMap knows the editionGuid, a ReaderEdition
                                        // supplies its publicationName directly, and any other
                                        // collection supplies a publicationId to look up. For
                                        // example, if edition E1 maps to a ReaderEdition named
                                        // Daily, the title becomes Daily, pubGuid stays empty and
                                        // the lookup below is skipped.
                                        if (content is BaseReaderPage) {
                                                var pubGuid: String? = content.pubGuid
                                                if (TextUtils.isEmpty(content.pubGuid) && mEditionMap?.containsKey(content.editionGuid) == true) {
                                                        val pageCollection: PageCollection? = mEditionMap?.get(content.editionGuid)
                                                        if (pageCollection is ReaderEdition) {
                                                                (it as? BookmarkViewHolder)?.mContentTitle?.text = pageCollection.publicationName
                                                        } else {
                                                                pubGuid = mEditionMap?.get(content.editionGuid)?.publicationId
                                                        }
                                                }
                                                // The guid is lowercased before the lookup, so
                                                // mPublicationsMap only matches lowercase keys; a
                                                // publicationId ABC finds the entry abc. A match
                                                // overwrites any title set above.
                                                if (!TextUtils.isEmpty(pubGuid) && mPublicationsMap?.containsKey(pubGuid?.lowercase() ?: "") == true) {
                                                        val pub: BaseContent? = mPublicationsMap?.get(pubGuid?.lowercase() ?: "")
                                                        if (pub != null) {
                                                                it.mContentTitle?.text = pub.displayName
                                                        }
                                                }
                                        }
                                }
                        }
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
        }


        /**
         * content bookmarked?
         * If updated content is bookmarked, set download button as complete
         * otherwise revert to correct download btn background
         * @param holder
         * @param content
         */
        override fun updateDownloadButtonState(holder: ContentViewHolder?, content: BaseContent?) {
                try {
                        // The button shows bookmark state, not download state: complete when
                        // bookmarked, not downloaded otherwise, and null content counts as not
                        // bookmarked.
                        if (content?.isBookmarked == true) {
                                holder?.mDownloadsBtn?.setDownloadComplete()
                        } else {
                                holder?.mDownloadsBtn?.setNotDownloaded()
                        }
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
        }

        /**
         * A PopupPage uses its page number, so prefix Page and pageNum 12 give Page 12; every
         * other item uses its display name after the prefix.
         */
        override fun getTitle(content: BaseContent?): String? {
                return when (content) {
                        is PopupPage -> {
                                ("$mTitlePrefix ${content.pageNum}")
                        }
                        else -> {
                                "$mTitlePrefix ${content?.displayName}"
                        }
                }
        }

        /**
         * The subtitle is the edition's name from mEditionMap passed through getFormattedDate.
         * Non-page content, an unknown edition or a caught error gives an empty string, never
         * null.
         */
        override fun getSubTitle(content: BaseContent?): String? {
                var title: String? = null
                try {
                        if (content is BaseReaderPage) {
                                mEditionMap?.get(content.editionGuid)?.name?.let {
                                        title = getFormattedDate(it)
                                }
                        }
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
                return title ?: ""
        }

        override fun getImageUrl(content: BaseContent?): String? {
                var url: String? = null
                try {
                        // Kotlin takes the first matching branch, so a PopupPage always uses the
                        // first branch even if it also matches BaseReaderPage. Content matching
                        // neither branch gives an empty URL.
                        when (content) {
                                is PopupPage -> {
                                        // A popup uses its own thumbnail URL when it has one, and
                                        // otherwise the page JPG endpoint built from pageId and
                                        // lastModified.
                                        if (!TextUtils.isEmpty(content.thumbnailUrl)) {
                                                url = (content as PopupPage).thumbnailUrl.toString()
                                        } else {
                                                url = ReaderManagerInstance.getInstance().getEndpointManager().getPageJpgEndpoint(
                                                        (content as PopupPage).pageId,
                                                        content.lastModified).toString()
                                        }
                                }
                                is BaseReaderPage -> {
                                        // Other reader pages use the image endpoint built from
                                        // editionGuid, displayName, mImageHeight and lastModified.
                                        url = ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(content.editionGuid, content.displayName, mImageHeight, content.lastModified).toString()
                                }
                        }
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
                return url ?: ""
        }

        override fun getImagePath(content: BaseContent?): String? {
                try {
                        if (content is BaseReaderPage) {
                                // Thumbnails go in the temp directory for the page's pubGuid;
                                // non-page content or a failure returns an empty string instead.
                                return ReaderManagerInstance.getInstance().pathManager.getTempDirFor(content.pubGuid, "thumbnails")
                        }
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
                return ""
        }

        /**
         * Remove selected bookmark
         *
         * @param holder
         * @param content
         */
        override fun onHandleDelete(holder: ContentViewHolder?, content: BaseContent?) {
                try {
                        val page: BaseReaderPage? = content as? BaseReaderPage

                        // The edition collection is looked up in mEditionMap and is null when the
                        // map is unset or does not contain the page's edition.
                        ReaderManagerInstance.getInstance()?.bookmarkManager?.removeBookmark(page, mEditionMap?.get(page?.editionGuid), true, null)

                        // The index is taken before removal so notifyItemRemoved gets the row's
                        // original position. The rows after it are rebound so their position tags
                        // follow the shift. Content not in the list changes nothing.
                        val pos: Int = items?.indexOf(content) ?: -1
                        if (pos != -1) {
                                items?.remove(content)
                                this.notifyItemRemoved(pos)
                                // itemCount is read after the removal. With 6 items and pos 2,
                                // itemCount is 5, so the range is 2 and 3 and positions 2 to 4 are
                                // rebound.
                                this.notifyItemRangeChanged(pos, itemCount - pos)
                        }
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
        }


        /**
         * Bookmark rows are already removed in onHandleDelete, so nothing is done here.
         */
        override fun deletionCompleted(content: BaseContent?) {
        }


        override fun getImageHeight(): String? {
                // The bookmark thumbnail height is read as a pixel size from a dimension resource
                // and returned as a decimal string.
                return ReaderManagerInstance.getInstance().applicationContext.resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_bookmark_imageHeight).toString()
        }
}

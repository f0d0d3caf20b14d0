/*
 * DownloadsAdapter lists downloaded editions on top of BasicNewsstandAdapter and gives every row
 * view type 3. getLayout and getViewHolder turn type 3 into the download layout and
 * DownloadViewHolder and pass any other type to the superclass. Binding runs the base binding and
 * then sets the publication title from mPublicationsMap or from the edition itself.
 * deletionCompleted removes a deleted edition from items on the main thread, reposting itself
 * there when it is called from another thread.
 */
package com.sollario.readerui.component.adapter

import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.DownloadViewHolder

open class DownloadsAdapter(clickListener: View.OnClickListener, blockedClickListener: View.OnClickListener) : BasicNewsstandAdapter(clickListener, blockedClickListener) {


        override fun deletionCompleted(content: ReaderEdition?) {
                try {
                        // The list is only read and replaced, and the adapter notified, on the
                        // main thread. From any other thread the call is posted there through
                        // PSThreadManager.
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                                PSThreadManager.getInstance().submitOnUiThread {
                                        deletionCompleted(content)
                                }
                                return
                        }
                        val pos: Int = items?.indexOf(content) ?: -1
                        if (pos != -1) {
                                // items is replaced by a copy without the entry instead of being
                                // edited in place, and then every row is refreshed. For example,
                                // deleting index 1 of 3 editions leaves 2 items and rebinds both.
                                // An edition not in the list changes nothing.
                                items = items?.toMutableList()?.apply {
                                        this.removeAt(pos)
                                }
                                this.notifyDataSetChanged()
                        }
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
        }

        /**
         * type 3 = download item layout
         * default = super
         *
         * @param viewType
         * @return
         */
        override fun getLayout(viewType: Int): Int {
                return when (viewType) {
                        3 -> {
                                R.layout.ps_item_download
                        }
                        else -> {
                                super.getLayout(viewType)
                        }
                }
        }

        /**
         * The optional download images are applied to whichever holder is built, including
         * superclass holders; if the superclass returns null, this step is skipped.
         */
        override fun getViewHolder(view: View, viewType: Int): ContentViewHolder? {
                val contentVH: ContentViewHolder? = when (viewType) {
                        3 -> {
                                DownloadViewHolder(view, mItemClickListener)
                        }
                        else -> {
                                super.getViewHolder(view, viewType)
                        }
                }
                mDownloadImage?.let {
                        contentVH?.mDownloadsBtn?.mDownloadImage = mDownloadImage
                }
                mDownloadCompleteImage?.let {
                        contentVH?.mDownloadsBtn?.mDownloadCompleteImage = mDownloadCompleteImage
                }
                mDownloadSelectorImage?.let {
                        contentVH?.mDownloadsBtn?.mDownloadSelector = mDownloadSelectorImage
                }
                return contentVH
        }

        override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
                super.onBindViewHolder(contentViewHolder, position)
                try {
                        // Only DownloadViewHolder rows get the extra title step; other holders
                        // keep only the base binding.
                        if (contentViewHolder is DownloadViewHolder) {
                                val edition: ReaderEdition? = items?.get(position)
                                updatePublicationTitle((contentViewHolder as? DownloadViewHolder), edition)
                        }
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
        }


        protected open fun updatePublicationTitle(holder: DownloadViewHolder?, content: BaseContent?) {
                try {
                        if (holder != null && content is ReaderEdition) {
                                // publicationId is lowercased before the lookup, so ABC matches
                                // the key abc, and a hit uses that entry's publicationName. If the
                                // id is empty or not in the map, the edition's own non-empty
                                // publicationName is used; if neither applies, the title keeps
                                // what the base binding set.
                                if (!TextUtils.isEmpty(content.publicationId) && mPublicationsMap?.containsKey(content.publicationId.lowercase()) == true) {
                                        val pub: ReaderEdition? = mPublicationsMap?.get(content.publicationId.lowercase())
                                        if (pub != null) {
                                                holder?.mContentTitle?.text = pub.publicationName
                                        }
                                } else if (content?.publicationName?.isNotEmpty() == true) {
                                 holder.mContentTitle?.text = content?.publicationName
                                }
                        }
                } catch(t: Throwable) {
                        val e: ContentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        e.setInternalException(t)
                        NewsstandManager.reportError(e)
                }
        }

        override fun getItemViewType(position: Int): Int {
                // Every position returns type 3, so the superclass layouts and holders are only
                // reached if a subclass returns another type.
                return 3
        }

        override fun getImageHeight(): String? {
                // The download thumbnail height is read as a pixel size from a dimension resource
                // and returned as a decimal string.
                return ReaderManagerInstance.getInstance().applicationContext.resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_download_imageHeight).toString()
        }
}

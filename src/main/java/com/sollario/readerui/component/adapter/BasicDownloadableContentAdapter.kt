/*
 * Base adapter for edition lists that show download controls. Subclasses implement
 * onHandleDownload and downloadEdition. It marks the single position equal to mLoadingItem as view
 * type 2 and every other position as type 1. It then maps those types to layouts and view holders,
 * copies the adapter's download images onto each holder's button and wires the date picker buttons
 * to the date picker listener. Three maps track download listeners and progress for each edition.
 * freshHashMaps recreates all three maps, and removeArchiveListeners clears one edition's entries
 * from them.
 */
package com.sollario.readerui.component.adapter

import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.LoadingContentViewHolder

/**
 * For content adapters which have a variant of download UI
 *
 * @param clickListener
 * @param mBlockedClickListener - whilst interim loading is happening there could be a blocker that prevents other interactions with product
 * */
abstract class BasicDownloadableContentAdapter<EDITION_TYPE, PUBLICATION_TYPE>(clickListener: View.OnClickListener, mBlockedClickListener: View.OnClickListener? = null, datePickerListener: ContentViewHolder.DatePickerClickListener? = null) : BasicContentAdapter<EDITION_TYPE>(clickListener, mBlockedClickListener, datePickerListener) {

    /**
     * HashMap of item guid and listener
     * */
    protected var mDownloadListeners: HashMap<String, Any>? = null

    /**
     * HashMap of download listener and publication
     * */
    protected var mDownloadListenersMap: HashMap<Any?, PUBLICATION_TYPE>? = null

    /**
     * HashMap of download progress against item
     * */
    protected var mDownloadProgress: HashMap<String, Int>? = null

    /**
     * Run by onHandleDownloadBlocked. While it is null, blocked taps do nothing.
     */
    var blockedClickHandler:(() -> Unit)? = null

    abstract fun onHandleDownload(holder: ContentViewHolder?, isButton: Boolean)

    /**
     * Runs the parent reset first, then swaps in new empty listener and progress maps, so all
     * earlier download tracking is dropped. Any failure is reported through NewsstandManager
     * rather than thrown.
     */
    override fun freshHashMaps() {
        super.freshHashMaps()
        try {
            mDownloadListeners = HashMap()
            mDownloadListenersMap = HashMap()
            mDownloadProgress = HashMap()
        } catch (th: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = th
            NewsstandManager.reportError(exception)
        }

    }

    // view type 1 is a regular item, 2 is the loading item
    override fun getItemViewType(position: Int): Int {
        // The comparison is by value, so if mLoadingItem is 5, position 5 gives 2 and positions 4
        // and 6 give 1.
        return when (position) {
            mLoadingItem -> {
                2
            }
            else -> {
                1
            }
        }
    }

    /**
     * Types 1 and 2 use the archive layouts, and any other type falls back to the parent's layout
     * choice.
     */
    override fun getLayout(viewType: Int): Int {
        return when (viewType) {
            1 -> {
                R.layout.ps_item_archive
            }
            2 -> {
                R.layout.ps_item_archive_loading
            }
            else -> {
                super.getLayout(viewType)
            }
        }
    }

    override fun getViewHolder(view: View, viewType: Int): ContentViewHolder? {
        // Any type other than 1, including unknown ones, gets a LoadingContentViewHolder, which is
        // the only holder given the blocked click listener.
        val holder: ContentViewHolder = when (viewType) {
            1 -> {
                ContentViewHolder(view, mItemClickListener)
            }
            else -> {
                LoadingContentViewHolder(view, mItemClickListener, mBlockedClickListener)
            }
        }
        // Each image is copied only when the adapter has one set, so otherwise the button keeps
        // its own value.
        mDownloadImage?.let { holder.mDownloadsBtn?.mDownloadImage = it }
        mDownloadCompleteImage?.let {
            holder.mDownloadsBtn?.mDownloadCompleteImage = it
        }
        mDownloadSelectorImage?.let {
            holder.mDownloadsBtn?.mDownloadSelector = it
        }

        // Wiring happens only when the inflated layout contains the date picker container. Both
        // date buttons pass the same two views, and the clear button adds true to signal clearing.
        if(holder.mDatePickerContainer != null){
            holder.mDatePickerBtn1?.setOnClickListener {
                datePickerClickListener?.onClick(holder.mDatePickerBtn1Text, holder.mDatePickerBtn2)
            }
            holder.mDatePickerBtn2?.setOnClickListener {
                datePickerClickListener?.onClick(holder.mDatePickerBtn1Text, holder.mDatePickerBtn2)
            }
            holder.mDatePickerBtnClear?.setOnClickListener {
                datePickerClickListener?.onClick(holder.mDatePickerBtn1Text, holder.mDatePickerBtn2, true)
            }
        }

        return holder
    }

    /**
     * Ability to override the way the download button is handled
     * */
    abstract fun downloadEdition(holder: ContentViewHolder, isButton: Boolean, tag: Int, edition: EDITION_TYPE)

    /**
     * Errors thrown by the handler are caught and reported, so a blocked tap cannot propagate an
     * exception.
     */
    protected fun onHandleDownloadBlocked(){
        try {
            blockedClickHandler?.let {it.invoke()}
        }catch(th:Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = th
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Removes the listeners for a particular archive
     * @param editionGUID : the guid for the item within the Collection
     * @param listener : The Listener itself
     * */
    protected fun removeArchiveListeners(editionGUID: String, listener: IContentManager.IContentProgressListener<IContent>) {
        // Progress and listeners are removed by edition guid, but the listener-to-publication
        // entry is removed by the listener object itself. Missing keys are ignored, and errors are
        // reported through ReaderManager.
        try {
            // Ensuring we clean up appropriately
            if (mDownloadProgress != null) {
                mDownloadProgress?.remove(editionGUID)
            }
            if (mDownloadListeners != null) {
                mDownloadListeners?.remove(editionGUID)
            }
            if (mDownloadListenersMap != null) {
                mDownloadListenersMap?.remove(listener)
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,th))
        }
    }

}

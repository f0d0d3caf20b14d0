/*
 * Feeds reader editions into a newsstand list and runs each row's download button through
 * download, cancel and delete. The title, subtitle, image URL and thumbnail folder come from the
 * edition, the publication map and the SDK managers. A click goes from handleDownloadButtonClick
 * to onHandleDownload and then downloadEdition, which keeps one progress listener per edition guid
 * in mDownloadListeners and one packet per listener in mDownloadListenersMap. The listener
 * callbacks use that packet to find the edition and view holder, and they record progress in
 * mDownloadProgress. On success or failure they drop the listeners and post a row refresh through
 * mHandler. Deletion keeps the guid marked DELETING in mItemState until the edition manager
 * answers, and every overridden or callback method catches Throwable and reports it rather than
 * throwing.
 */
package com.sollario.readerui.component.adapter

import android.text.TextUtils
import android.util.Log
import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager.IContentListener
import com.sollario.reader_sdk.component.content.IContentManager.IContentProgressListener
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager.PSDownloadState
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.packet.ArchiveDownloadPacket
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.utilities.NetworkUtils
import java.util.Locale

/**
 * Base adapter for the newsstand; it passes the click, blocked-click and date-picker listeners
 * unchanged to the downloadable-content adapter, fixed to ReaderEdition items and
 * ArchiveDownloadPacket bookkeeping.
 */
abstract class BasicNewsstandAdapter(clickListener: View.OnClickListener, mBlockedClickListener: View.OnClickListener? = null, datePickerListener: ContentViewHolder.DatePickerClickListener? = null) : BasicDownloadableContentAdapter<ReaderEdition, ArchiveDownloadPacket>(clickListener, mBlockedClickListener, datePickerListener) {

    /**
     * With the publication-name flag off, the title is the edition's name. With it on, the
     * publication map entry wins, then the edition's own publication name, then its name.
     */
    override fun getTitle(content: ReaderEdition?): String? {
        try {
            if(content != null) {
                if(NewsstandManager.usePublicationNameInAdapters) {
                    // Map keys are matched on the lowercased id, so an id "ABC" only finds an
                    // entry stored under "abc"; an empty id or a null map skips the lookup.
                    return if (TextUtils.isEmpty(content.getPublicationId()) || mPublicationsMap == null || !mPublicationsMap!!.containsKey(content.getPublicationId()!!.lowercase(Locale.ROOT))) {
                        content.getPublicationName() ?: content.getName()
                    } else {
                        val edition = mPublicationsMap?.get(content.getPublicationId()!!.lowercase(Locale.ROOT))
                        if (edition != null) return edition.getPublicationName()
                        // Reached when the key exists but maps to null.
                        content.getName()
                    }
                }

                return content.getName()
            }
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
        // Reached only for a null content or after an exception, giving the display name or an
        // empty string.
        return content?.getDisplayName() ?: ""
    }

    override fun getSubTitle(content: ReaderEdition?): String? {
        try {
            return if(content != null) {
                // The edition name is formatted as a date when the date field is empty.
                getFormattedDate(if(!TextUtils.isEmpty(content.getDate())) { content.getDate() } else { content.getName() })
            } else {
                ""
            }
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
        // Only an exception leads here.
        return ""
    }

    override fun getImageUrl(content: ReaderEdition?): String? {
        try {
            // Asks for the "first" page image at the adapter's image height; a null content or
            // timestamp sends a null id and a last-modified of 0.
            return ReaderManagerInstance.getInstance().getEndpointManager()
                .getImageByPnumEndpoint(content?.getId(), "first", mImageHeight, content?.getLastModified() ?: 0L).toString()
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
        return ""
    }

    override fun getImagePath(content: ReaderEdition?): String? {
        try{
            return if(content != null) {
                // Thumbnails go into a per-publication temp folder; without content the shared
                // "thumbnails" folder is used.
                ReaderManagerInstance.getInstance().getPathManager().getTempDirFor(content.getPublicationId(), "thumbnails")
            } else {
                ReaderManagerInstance.getInstance().getPathManager().getTempDirFor("thumbnails")
            }
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
        return ""
    }

    /**
     * The checks run in order: a running download wins, then no recorded item state shows
     * downloaded or not, then DELETING shows working. Any other recorded state leaves the button
     * as it was.
     */
    override fun updateDownloadButtonState(contentViewHolder: ContentViewHolder?, content: ReaderEdition?) {
        try {
            if(contentViewHolder?.mDownloadsBtn != null && content != null) {
                if (ReaderManagerInstance.getInstance().getEditionManager().isInProgress(content)) {
                    // Known progress shows the percentage; a running download with no progress
                    // reported yet shows the working state.
                    if (mDownloadProgress != null && mDownloadProgress!!.containsKey(content.getEditionGuid())) {
                        contentViewHolder.mDownloadsBtn!!.setIsDownloading()
                        if (mDownloadProgress!![content.getEditionGuid()] != null) {
                            contentViewHolder.mDownloadsBtn!!.updateProgress(
                                mDownloadProgress!![content.getEditionGuid()]!!
                            )
                        }
                    } else {
                        contentViewHolder.mDownloadsBtn!!.setShowWorking()
                    }
                    // isButton false makes downloadEdition only attach a listener to the running
                    // download, so a rebound row keeps getting progress without a second download
                    // starting.
                    onHandleDownload(contentViewHolder, false)
                } else if (mItemState?.get(content.getEditionGuid()) == null) {
                    if (content.isDownloaded()) {
                        contentViewHolder.mDownloadsBtn!!.setDownloadComplete()
                    } else {
                        contentViewHolder.mDownloadsBtn!!.setNotDownloaded()
                    }
                } else if (mItemState?.get(content.getEditionGuid()) == ITEM_STATE.DELETING) {
                    contentViewHolder.mDownloadsBtn!!.setShowWorking()
                }
            }
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * A downloaded edition is deleted; an edition that is not downloaded cancels a running
     * download or starts one, subject to connectivity.
     */
    override fun handleDownloadButtonClick(contentViewHolder: ContentViewHolder?, content: ReaderEdition?) {
        if(content != null) {
            try{
                if (!content.isDownloaded()) {
                    val editionManager = ReaderManagerInstance.getInstance().getEditionManager()

                    if (editionManager.isInProgress(content.getEditionGuid())) {
                        editionManager.cancelDownload(content)
                        // The row refresh redraws the button after the cancel.
                        notifyItemChanged(items.indexOf(content))
                        return
                    }

                    if (NetworkUtils.isConnected(contentViewHolder?.itemView?.context)) {
                        // With the wifi-only setting on, a connection without wifi is treated like
                        // no connection.
                        if (ReaderManagerInstance.getInstance()
                                .isDownloadOnWifiOnly() && !NetworkUtils.isConnectedWifi(
                                contentViewHolder?.itemView?.context
                            )
                        ) {
                            onHandleDownloadBlocked()
                            return
                        }
                        onHandleDownload(contentViewHolder, true)
                    } else {
                        onHandleDownloadBlocked()
                    }
                } else {
                    // Marked before the delete starts so a rebind in the meantime shows the
                    // working state instead of downloaded.
                    mItemState?.put(content.getEditionGuid(), ITEM_STATE.DELETING)
                    onHandleDelete(contentViewHolder, content)
                }
            } catch (t: Throwable) {
                val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                exception.setInternalException(t)
                NewsstandManager.reportError(exception)
            }
        }
    }

    override fun onHandleDownload(holder: ContentViewHolder?, isButton: Boolean) {
        if(holder != null) {
            try {
                // The row position is read from the item view tag; anything other than an Int
                // stops the download below.
                val position = holder.itemView.getTag(R.id.tag_metaPosition)

                val instance: ReaderManager? = ReaderManagerInstance.getInstance()
                // A missing edition manager blocks button downloads just like one already in progress
                if (instance?.getEditionManager()?.hasDownloadsInProgress() != false && isButton) {
                    // This block only hits button presses; rebinding with isButton false passes
                    // through even while downloads run.
                    PSUtils.displayToast(
                        holder.itemView.context,
                        holder.itemView.context.getString(R.string.error_download_multiple_disabled)
                    )
                    return
                }

                if (position is Int) {
                    // The position indexes mList, so the tag has to match the list the row was
                    // bound from.
                    val content = mList?.get(position)
                    if (content is ReaderEdition) {

                        //Verify security before unzip / download
                        if(ReaderManagerInstance.getInstance().getSecurityManager().hasAccess("Reader", false, content.getEditionGuid(), content.getPublicationId())) {
                            // Access granted: start or attach straight away and skip the failure
                            // path.
                            downloadEdition(holder, isButton, position, content)
                            return
                        }

                        // On denied access the security manager is told about the failure; its
                        // success callback still goes on with the download, while failed leaves
                        // the row unchanged.
                        ReaderManagerInstance.getInstance().getSecurityManager().notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, object: ISecurityCheckListener {

                            override fun success() {
                                downloadEdition(holder, isButton, position, content)
                            }

                            override fun failed(ex: ContentException) {

                            }
                        })
                    }
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            }
        }
    }

    /**
     * tag is the row position stored in the packet and later used for the row refresh on failure.
     */
    override fun downloadEdition(holder:
        ContentViewHolder, isButton: Boolean, tag: Int, edition: ReaderEdition) {
        try{
            // The listener already stored for this guid is reused, so repeated binds or clicks
            // never stack duplicate listeners for one edition.
            var listener: IContentProgressListener<IContent> = mDownloadListeners?.get(edition.getEditionGuid()) as IContentProgressListener<IContent>? ?: object : IContentProgressListener<IContent> {
                override fun deliverContent(content: IContent) {
                    try{
                        onContentDownloaded(content, this)
                    }catch (t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                    }
                }

                override fun failed(ex: ContentException) {
                    onContentException(ex, this)
                }

                override fun progressUpdate(url: String?, progress: Int, state: PSDownloadState) {
                    try{
                        onContentProgressed(url, progress, state, this)
                    }catch (t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                    }
                }
            }

            // Stored by guid so a later bind of the same edition finds this listener.
            mDownloadListeners?.put(edition.getEditionGuid(), listener)

            // The packet is refreshed with the current holder and position, so progress goes to
            // the row that bound last.
            var packet = mDownloadListenersMap?.get(listener) ?: ArchiveDownloadPacket()
            packet.setContent(edition)
            packet.setPosition(tag)
            packet.setProgressListener(listener)
            packet.setViewHolder(holder)

            mDownloadListenersMap?.put(listener, packet)

            // A button press starts the fetch on a PSThreadManager thread and shows the working
            // state at once; otherwise the listener is only registered for the edition's guid.
            if(isButton) {
                PSThreadManager.getInstance().submit {
                    try{
                        ReaderManagerInstance.getInstance().getEditionManager().get(edition, listener)
                    }catch (t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                    }
                }
                holder.mDownloadsBtn?.setShowWorking()
            } else {
                ReaderManagerInstance.getInstance().getEditionManager().addDownloadListener(edition.getEditionGuid(), listener)
            }

        }catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    //Delete the edition
    override fun onHandleDelete(holder: ContentViewHolder?, content: ReaderEdition?) {
        // Both holder and content are needed: the holder for the button and the content for its
        // guid.
        if(holder != null && content != null) {
            try {
                holder.mDownloadsBtn?.setShowWorking()

                val editionManager = ReaderManagerInstance.getInstance().getEditionManager()
                // Removal is asynchronous; one of the two callbacks below clears the DELETING
                // mark.
                editionManager?.remove(content.getEditionGuid(), object: IContentListener<PageCollection> {

                    override fun failed(contentException: ContentException) {
                        try{
                            // On failure the mark is cleared and the button goes back to
                            // downloaded, as the removal did not complete.
                            mItemState?.remove(content.getEditionGuid())
                            holder.mDownloadsBtn?.setDownloadComplete()
                        }catch (t: Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                        }
                    }

                    override fun deliverContent(pageCollection: PageCollection) {
                        try{
                            // On success the mark is cleared before the list entry is replaced and
                            // redrawn.
                            mItemState?.remove(content.getEditionGuid())

                            deletionCompleted(content)
                        }catch (t: Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                        }
                    }
                })
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            }
        }
    }

    /**
     * Finds the first listed edition whose guid matches case-insensitively ("A1b" matches "a1B"),
     * puts the given content in its place and refreshes that row; with no match nothing changes.
     */
    override fun deletionCompleted(content: ReaderEdition?) {
        try{
            if(content != null) {
                var replacePosition: Int = -1
                if (items != null) {
                    for (pos in items.indices) {
                        val listedEdition = items.get(pos)
                        if (listedEdition != null && listedEdition.getEditionGuid() != null && listedEdition.getEditionGuid()
                                .equals(content.getEditionGuid(), ignoreCase = true)
                        ) {
                            replacePosition = pos
                            break
                        }
                    }
                }

                if (replacePosition != -1) {
                    if (items != null) {
                        items.set(replacePosition, content)
                    }

                    val curposition = replacePosition
                    val adapter = this
                    // The refresh is posted to mHandler rather than called directly from the
                    // removal callback.
                    mHandler.post(object : Runnable {
                        override fun run() {
                            adapter.notifyItemChanged(curposition)
                        }

                    })
                }
            }
        }catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /*
    ARCHIVE DOWNLOAD LISTENERS
     */
    protected fun onContentException(ce: ContentException, listener: IContentProgressListener<IContent>) {
        try{
            // The packet stored with this listener holds the edition and the position the download
            // started from.
            val packet = mDownloadListenersMap?.get(listener)
            if(packet != null) {
                val content = packet.getContent() as ReaderEdition
                var editionGuid = content.getEditionGuid()

                // Drops the listener bookkeeping for the guid so a later click builds a fresh
                // listener and packet.
                removeArchiveListeners(editionGuid, listener)

                val adapter = this
                // Refreshes the row at the position saved when the download began, which may no
                // longer show this edition.
                mHandler.post { adapter.notifyItemChanged(packet.getPosition()) }
            }

            if(PSUtils.isDebug()) {
                // Debug builds log and toast the error source plus the error reason name.
                val message = "Source: " + ce.getSource() + System.lineSeparator() + ce.getError().name
                Log.w(TAG, message)
                PSUtils.displayToast(ReaderManagerInstance.getInstance().getApplicationContext(), message)
            }
        }catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    protected fun onContentDownloaded(content: IContent, listener: IContentProgressListener<IContent>) {
        try{
            // Only ReaderEdition results update the list; any other content is just logged in
            // debug builds.
            if(content is ReaderEdition) {
                val editionGuid = content.getEditionGuid()
                removeArchiveListeners(editionGuid, listener)

                var replacePosition = -1
                if (items != null) {
                    // Same case-insensitive guid search as deletionCompleted.
                    for (pos in items.indices) {
                        val listedEdition = items.get(pos)
                        if (listedEdition != null && listedEdition.getEditionGuid() != null && listedEdition.getEditionGuid()
                                .equals(editionGuid, ignoreCase = true)
                        ) {
                            replacePosition = pos
                            break
                        }
                    }
                }

                if (replacePosition != -1) {
                    // The listed object is updated in place instead of being swapped for the
                    // downloaded one.
                    val oldEdition = items.get(replacePosition)
                    //Keep the publication name, the merge would overwrite it
                    var pubName = oldEdition?.getPublicationName()

                    oldEdition?.mergeWith(content as BaseContent?) // merge the downloaded content with the old object

                    // Restores the name read before the merge.
                    oldEdition?.setPublicationName(pubName)

                    if (items != null) {
                        items.set(replacePosition, oldEdition)
                    }

                    // The merged edition is saved through the content manager with no listener.
                    ReaderManagerInstance.getInstance().getContentManager().insertEdition(oldEdition, null)

                    val curposition = replacePosition
                    val adapter = this
                    // Posted through mHandler, like the other row refreshes.
                    mHandler.post { adapter.notifyItemChanged(curposition) }
                }
            }

            if(PSUtils.isDebug()) {
                Log.d(TAG, "Downloaded and unzipped: " + content.getUrl())
            }
        }catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    protected fun onContentProgressed(url: String?, progress: Int, state: PSDownloadState, listener: IContentProgressListener<IContent>) {
        try{
            // The packet ties this listener to its edition and the last holder that bound it.
            val packet = mDownloadListenersMap?.get(listener)
            if(packet != null) {
                val content = packet.getContent() as ReaderEdition
                val editionGuid = content.getEditionGuid()

                // Progress is saved by guid even if the row is offscreen, so
                // updateDownloadButtonState can show it on the next bind.
                mDownloadProgress?.put(editionGuid, progress)

                val holder = packet.getViewHolder()
                if(holder is ContentViewHolder) {
                    val position = holder.itemView.getTag(R.id.tag_metaPosition)
                    if(position is Int) {
                        val rContent = mList?.get(position)
                        // The holder may since have been recycled for another row, so its button
                        // changes only if its current position still shows this edition's guid.
                        if (rContent != null && rContent.getEditionGuid().contentEquals(editionGuid)) {
                            if (holder.mDownloadsBtn != null) {
                                // A queued download has no meaningful percentage yet, so it shows
                                // the working state; every other state shows the progress value.
                                if(state === PSDownloadState.QUEUED) {
                                    holder.mDownloadsBtn!!.setShowWorking()
                                } else {
                                    holder.mDownloadsBtn!!.setIsDownloading()
                                    holder.mDownloadsBtn!!.updateProgress(progress)
                                }
                            }
                        }
                    }
                }
            }

            if(PSUtils.isDebug()) {
                // Debug builds log each progress update with its URL.
                Log.d(TAG, url + ", Downloading: " + progress + "%")
            }
        }catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }
}

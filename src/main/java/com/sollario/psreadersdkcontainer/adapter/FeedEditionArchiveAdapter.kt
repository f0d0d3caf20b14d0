/*
 * Drives a list of archived editions for one publication: it picks a layout for each row, formats
 * titles from edition dates, builds thumbnail URLs and runs each row's download button through
 * download, cancel and delete. A button tap goes handleDownloadButtonClick, then onHandleDownload
 * (access check), then downloadEdition. downloadEdition creates or reuses one
 * IPublishedEditionListener per published GUID and pairs it with a FeedEditionArchivePacket
 * holding the current view holder and position. Listener callbacks flow into onContentProgressed,
 * which updates a button only while that holder still shows the same edition.
 * updateDownloadButtonState re-attaches listeners to downloads already running when rows are
 * rebound, and clearListeners detaches and empties both listener maps.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.View
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.model.FeedEditionArchivePacket
import com.sollario.psreadersdkcontainer.model.NoInternetModel
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.adapter.BasicDownloadableContentAdapter
import com.sollario.readerui.component.model.NoItemsModel
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.LoadingContentViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils
import androidx.core.content.res.ResourcesCompat
import java.util.HashMap

/**
 * Layout ids are constructor parameters with defaults, so a caller or subclass can swap row
 * designs; getLayout returns them by view type. mPublicationModel supplies the publication GUID
 * for the access check in onHandleDownload, and when it is null a null GUID is passed.
 */
open class FeedEditionArchiveAdapter(
        protected open var archiveLayout: Int = R.layout.ps_item_archive_noshadow,
        protected open var archiveLoadingLayout: Int = R.layout.ps_item_archive_loading_noshadow,
        protected open var archiveZeroLayout: Int = R.layout.ps_item_archivezero_noshadow,
        protected open var archiveZeroLoadingLayout: Int = R.layout.ps_item_archivezero_loading_noshadow,
        protected open var noItemsLayout: Int = R.layout.ps_item_noitems,
        protected open var noInternetLayout: Int = R.layout.ps_item_nointernet,
        clickListener: View.OnClickListener,
        mBlockedClickListener: View.OnClickListener? = null,
        protected open val mPublicationModel: PublicationModel?
)
    : BasicDownloadableContentAdapter<IBrowsable, FeedEditionArchivePacket>(clickListener, mBlockedClickListener) {

    /**
     * Editions supplied from outside the adapter. updateDownloadButtonState searches it by
     * editionGuid, both to find a running download's index and, when nothing is downloaded or
     * running, to read the cached isDownloaded flag. When it is null, position -1 is used and the
     * button shows not downloaded.
     */
    var mCurrentEditions: List<PageCollection>? = null
    /**
     * Keys are published GUIDs of editions whose downloaded toast has already been shown.
     * downloadEdition removes the key on each new request and secondStageComplete adds it, so the
     * toast appears at most once between one request and the next.
     */
    protected open val mNotifiedEditions = HashMap<String, Boolean>()
    /**
     * When true, getSubTitle skips date parsing and shows displayName, then name, then the raw
     * date string, whichever is first non-null.
     */
    var archiveDateAsEditionName = false

    /**
     * Left empty; the button state after a delete is set by the CompleteFailedListener in
     * onHandleDelete.
     */
    override fun deletionCompleted(content: IBrowsable?) {}

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int, payloads: MutableList<Any>) {
        // The base bind runs first, so the listener set below on the no-internet row's image is
        // the one left in place and tapping it goes to mBlockedClickListener.
        super.onBindViewHolder(holder, position, payloads)

        try {
            //Handle loading item click
            val item = items?.get(position)
            if (item is NoInternetModel) {
                if (holder is LoadingContentViewHolder) {
                    holder.mImageView?.setOnClickListener(mBlockedClickListener)
                }
            }
        } catch (ex: Throwable) {
            // Any failure while rebinding is wrapped as a ContentException with the adapter TAG
            // and reported instead of thrown, so one bad row does not stop the list from binding.
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.internalException = ex
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Row 0 has its own view types. Checks run in order: a NoInternetModel gives 10, a
     * NoItemsModel gives 9, mLoadingItem equal to 0 gives the loading variant 7, and anything else
     * gives 0. For example, a NoItemsModel at row 0 returns 9, which getLayout maps to
     * noItemsLayout.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            //Zero item state
            val zeroItem = items?.get(position)
            when {
                zeroItem is NoInternetModel -> {
                    //No internet
                    return 10
                }
                zeroItem is NoItemsModel -> {
                    //No items
                    return 9
                }
                mLoadingItem == 0 -> {
                    //Zero item loading
                    return 7
                }
                else -> {
                    //Zero item
                    return 0
                }
            }
        } else {
            val item = items?.get(position)
            // On other rows a TemplatePullout takes type 3 and everything else defers to the base
            // class. That is the only place types 1 and 2, mapped in getLayout, can come from.
            if (item is TemplatePullout) {
                //Pullout
                return 3
            } else {
                return super.getItemViewType(position)
            }
        }
    }

    /**
     * Must stay in step with getItemViewType: each number returned there needs a case here, or the
     * base class layout is used instead.
     */
    override fun getLayout(viewType: Int): Int {
        return when (viewType) {
            0 -> archiveZeroLayout
            1 -> archiveLayout
            2 -> archiveLoadingLayout
            3 -> R.layout.ps_item_archive_pullout
            7 -> archiveZeroLoadingLayout
            9 -> noItemsLayout
            10 -> noInternetLayout
            else -> super.getLayout(viewType)
        }
    }

    /**
     * Decides what a tap on the download button means for a PublishedEdition. A running download
     * is cancelled and its row refreshed. An edition not reported as downloaded
     * (isEditionDownloaded returned null) starts a download if there is a connection and calls
     * blockedClickHandler if not. Otherwise the edition is treated as downloaded: it is marked
     * DELETING in mItemState and passed to onHandleDelete. Other content types are ignored.
     */
    override fun handleDownloadButtonClick(contentViewHolder: ContentViewHolder?, content: IBrowsable?) {
        try {
            if (content is PublishedEdition) {
                val publishedEditionsManager = SdkManagerInstance.getInstance()?.publishedEditionsManager
                // Comparing with true turns a null manager or a null answer into false, so the
                // call then falls through to the download or delete branches.
                val mIsDownloadInProgress = publishedEditionsManager?.downloadsManager?.isDownloadInProgress(content.publishedGUID) == true

                if (mIsDownloadInProgress) {
                    //Cancel edition download
                    publishedEditionsManager?.downloadsManager?.cancelDownload(content, true)
                    // Rebinds the row at the edition's index in items so the button leaves its
                    // in-progress look.
                    notifyItemChanged(items!!.indexOf(content))
                } else if (publishedEditionsManager?.isEditionDownloaded(content.publishedGUID) == null) {
                    when {
                        NetworkUtils.isConnected(contentViewHolder?.itemView?.context) -> {
                            // isButton true makes downloadEdition start a fresh download rather
                            // than only attach to a running one.
                            onHandleDownload(contentViewHolder, true)
                        }
                        else -> {
                            //Handle invalid download connection
                            blockedClickHandler?.invoke()
                        }
                    }
                } else {
                    //Set deleting state
                    content.editionGuid?.let { mItemState?.put(it, BasicContentAdapter.ITEM_STATE.DELETING) }

                    //Handle deletion process
                    onHandleDelete(contentViewHolder, content)
                }
            }

        } catch (ex: Throwable) {
            // Errors are reported with the adapter TAG and never rethrown, so a failed tap leaves
            // the list usable.
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.internalException = ex
            NewsstandManager.reportError(e)
        }
    }

    override fun onHandleDownload(holder: ContentViewHolder?, isButton: Boolean) {
        if (holder != null) {
            try {
                // The edition is found through the view's R.id.tag_metaPosition tag, an index into
                // mList, not through the adapter position. A null holder, a missing or non-Int
                // tag, or an item that is not a PublishedEdition ends the call without any action.
                val metaPosition = holder.itemView.getTag(R.id.tag_metaPosition)
                if (metaPosition is Int) {
                    //Retrieve edition
                    val edition = mList?.get(metaPosition)

                    //Check edition exists
                    if (edition is PublishedEdition) {

                        //Public API - Check user has access to reader.
                        val securityManager = ReaderManagerInstance.getInstance().securityManager
                        // Asks the reader security manager whether the user may open this edition,
                        // using the fixed feature name, the edition GUID and the publication GUID.
                        val hasAccess = securityManager.hasAccess(
                                "Reader",
                                edition.editionGuid,
                                mPublicationModel?.pubGuid
                        )

                        if (hasAccess) {
                            downloadEdition(holder, isButton, metaPosition, edition)
                        } else {
                            // Without access, the failure is passed to the security manager
                            // together with a listener. If that listener later gets success, the
                            // download continues with the same holder, flag and position; on
                            // failure nothing happens.
                            securityManager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, object : ISecurityCheckListener {
                                override fun success() {
                                    downloadEdition(holder, isButton, metaPosition, edition)
                                }

                                override fun failed(exception: ContentException?) {
                                    return
                                }

                            })
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Errors are reported through ReaderManager rather than thrown to the caller.
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
            }
        }
    }

    /**
     * Starts or re-attaches a download for one edition and wires its progress into the row. It
     * runs only when connected and either the SDK says wifi-only is off or the device is on wifi;
     * otherwise onHandleDownloadBlocked is called. Because shouldDownloadOnWifiOnly() is compared
     * with false, a missing SdkManagerInstance gives null, which does not equal false, so wifi is
     * then required. For example, a mobile-data connection with no instance takes the blocked
     * branch.
     */
    override fun downloadEdition(holder: ContentViewHolder, isButton: Boolean, position: Int, edition: IBrowsable) {

        try {
            //Check internet before download attempt
            if (NetworkUtils.isConnected(holder.itemView.context) && (SdkManagerInstance.getInstance()?.shouldDownloadOnWifiOnly() == false || NetworkUtils.isConnectedWifi(holder.itemView.context))) {
                if (edition is PublishedEdition) {

                    //Update listener hashMap
                    val url = edition.publishedGUID

                    if (url != null) {
                        //Reset notified
                        mNotifiedEditions.remove(url)

                        //Clear temp directory data on new download request
                        if (isButton) {
                            // Only a download started from the button clears the stored hashes for
                            // the edition's page type; re-attaching (isButton false) leaves them
                            // untouched.
                            SdkManagerInstance.getInstance()?.readerManager?.contentManager?.removeEditionHashesForPageType(edition.editionGuid)
                        }

                        //Get existing listener
                        val listener: IPublishedEditionListener? = when {
                            // Listeners are keyed by published GUID. Reusing the stored one means
                            // a row rebound during a download keeps a single listener rather than
                            // adding another to the downloads manager.
                            mDownloadListeners?.containsKey(url) == true -> {
                                val value: Any? = mDownloadListeners?.get(url)

                                // A stored value of any other type counts as no listener, and the
                                // new listener created below replaces it in the map.
                                if (value is IPublishedEditionListener) {
                                    value
                                } else {
                                    null
                                }
                            }
                            else -> {
                                null
                            }
                        }

                        //Build new listener
                        val newListener: IPublishedEditionListener = when {
                            listener == null -> {
                                //Create new listener
                                val createdListener = object : IPublishedEditionListener {
                                    override fun progressUpdate(editionGuid: String, stageProgress: Int, stageTotal: Int, current: Int, total: Int) {
                                        // Passes the overall current and total counts, not the
                                        // stage values, so the button shows progress across the
                                        // whole download.
                                        onContentProgressed(url, current, total, PSEditionManager.PSDownloadState.DOWNLOADING, this)
                                    }

                                    override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
                                        //Notify downloaded / no longer downloading
                                        onContentProgressed(url, -1, state = PSEditionManager.PSDownloadState.COMPLETED, listener = this)

                                        //Handle download notification toast
                                        if (!mNotifiedEditions.containsKey(url)) {
                                            mNotifiedEditions.put(url, true)
                                            PSUtils.displayToast(holder.itemView.context, holder.itemView.context.getString(R.string.downloadManager_downloadedEdition))
                                        }
                                    }

                                    // Empty; the QUEUED state is set from downloadedFileList
                                    // instead.
                                    override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                                    }

                                    override fun downloadedFileList(fileList: PublishedEditionContentModel) {

                                        // When the file list arrives, a downloading toast is shown
                                        // and the row moves to QUEUED, which onContentProgressed
                                        // draws as the working state.
                                        PSUtils.displayToast(holder.itemView.context, holder.itemView.context.getString(R.string.downloadManager_downloadingEdition))
                                        onContentProgressed(url, -1, state = PSEditionManager.PSDownloadState.QUEUED, listener = this)
                                    }

                                    override fun failed(ex: ContentException?) {
                                        // FAILURE makes onContentProgressed reset the button to
                                        // not downloaded.
                                        onContentProgressed(url, -1, state = PSEditionManager.PSDownloadState.FAILURE, listener = this)
                                    }
                                }

                                //Store download listener
                                mDownloadListeners?.put(url, createdListener)

                                // The new listener is stored before it is used, so a later call
                                // for the same GUID, or clearListeners, can find it.
                                createdListener
                            }
                            else -> {
                                //Return existing listener
                                listener
                            }
                        }

                        //Retrieve existing packet map (State saver)
                        var packet: FeedEditionArchivePacket? = mDownloadListenersMap?.get(newListener)

                        // Each listener has one packet in mDownloadListenersMap. Reusing it and
                        // overwriting its fields means callbacks from an existing listener now
                        // reach the holder just passed in, not one bound earlier.
                        if (packet == null) {
                            packet = FeedEditionArchivePacket()
                        }

                        //Configure download packet
                        packet.content = edition
                        packet.position = position
                        packet.progressListener = newListener
                        packet.viewHolder = holder

                        //Store listener & content
                        mDownloadListenersMap?.put(newListener, packet)

                        //Download Edition
                        val publishedEditionDownloader: IPublishedEditionsManager? = SdkManagerInstance.getInstance()?.publishedEditionsManager

                        // isButton true starts the download and shows the working state. False
                        // only registers the listener on the downloads manager for a download that
                        // is already running, as called from updateDownloadButtonState.
                        if (isButton) {
                            //Start download
                            publishedEditionDownloader?.downloadPublishedEdition(edition, newListener)

                            //Update UI State
                            holder.mDownloadsBtn?.setShowWorking()
                        } else {
                            //Attach listener to the download in progress
                            publishedEditionDownloader?.let {
                                it.downloadsManager?.addListener(url, newListener)
                            }
                        }
                    }
                }
            } else {
                //Handle invalid download connection
                onHandleDownloadBlocked()
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
        }
    }

    /**
     * Central sink for listener callbacks. It maps the listener to its packet, stores the progress
     * under the published GUID, then updates the packet's holder only when that holder's
     * metaPosition tag still points at an edition with the same published GUID. Holders since
     * rebound to another edition are left alone. Progress -1 marks states without a count, and
     * total defaults to -1 when not given.
     */
    protected open fun onContentProgressed(url: String?, progress: Int, total: Int = -1, state: PSEditionManager.PSDownloadState, listener: IPublishedEditionListener?) {
        try {
            //Retrieve current listener packet from hashMap
            val packet = mDownloadListenersMap?.get(listener)

            //Check if packet available
            if (packet != null) {
                //Retrieve content
                val content = packet.content as PublishedEdition
                val publishedGuid = content.publishedGUID

                if (publishedGuid != null) {

                    //Store download progress
                    mDownloadProgress?.put(publishedGuid, progress)

                    //Update ViewHolder for progress
                    val viewHolder = packet.viewHolder

                    //Process only content viewHolders
                    if (viewHolder is ContentViewHolder) {

                        //Update position
                        val metaPosition = viewHolder.itemView.getTag(R.id.tag_metaPosition)

                        if (metaPosition is Int) {

                            //Update progress for current viewModel
                            val viewModel = mList?.get(metaPosition)

                            //Check viewHolder is same as contentViewModel
                            if (viewModel is PublishedEdition && viewModel.publishedGUID.contentEquals(publishedGuid) && viewHolder.mDownloadsBtn != null) {
                                // State to button: QUEUED shows working; DOWNLOADING and any other
                                // state show progress, e.g. current 30 of total 120; COMPLETED
                                // shows complete; FAILURE shows not downloaded.
                                when (state) {
                                    PSEditionManager.PSDownloadState.QUEUED -> {
                                        viewHolder.mDownloadsBtn?.setShowWorking()
                                    }
                                    PSEditionManager.PSDownloadState.DOWNLOADING -> {
                                        viewHolder.mDownloadsBtn?.setIsDownloading()
                                        viewHolder.mDownloadsBtn?.updateProgress(progress, total)
                                    }
                                    PSEditionManager.PSDownloadState.COMPLETED -> {
                                        viewHolder.mDownloadsBtn?.setDownloadComplete()
                                    }
                                    PSEditionManager.PSDownloadState.FAILURE -> {
                                        viewHolder.mDownloadsBtn?.setNotDownloaded()
                                    }
                                    else -> {
                                        viewHolder.mDownloadsBtn?.setIsDownloading()
                                        viewHolder.mDownloadsBtn?.updateProgress(progress, total)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Debug builds log each update with the GUID key and the progress value.
            if (PSUtils.isDebug()) {
                Log.d(TAG, "$url, Downloading: $progress%")
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
        }
    }

    /**
     * Sets the button for a bound row in priority order. A downloaded record from the editions
     * manager wins, then a running download, then the isDownloaded flag of the matching entry in
     * mCurrentEditions. With no matching entry or no list, the button shows not downloaded.
     */
    override fun updateDownloadButtonState(contentViewHolder: ContentViewHolder?, content: IBrowsable?) {
        try {
            if (content is PublishedEdition) {
                //Check if already downloaded
                val publishedEditionsManager = SdkManagerInstance.getInstance()?.publishedEditionsManager
                val mIsEditionDownloaded = publishedEditionsManager?.isEditionDownloaded(content.publishedGUID)
                val mIsDownloadInProgress = publishedEditionsManager?.downloadsManager?.isDownloadInProgress(content.publishedGUID) == true

                when {
                    mIsEditionDownloaded != null -> {
                        contentViewHolder?.mDownloadsBtn?.setDownloadComplete()
                    }
                    mIsDownloadInProgress -> {
                        //Download still in progress
                        when (contentViewHolder) {
                            null -> {
                                //Do nothing
                            }
                            else -> {
                                //Get position
                                var i = 0
                                // Index of the edition in mCurrentEditions by editionGuid, left at
                                // -1 when the list is null or has no match; for example, a match
                                // in the third entry gives 2.
                                var position = -1
                                val currentEditions = mCurrentEditions
                                when (currentEditions) {
                                    null -> {
                                        //Do nothing
                                    }
                                    else -> {
                                        val iterator = currentEditions.iterator()
                                        while (iterator.hasNext()) {
                                            val item = iterator.next()
                                            if (item.editionGuid == content.editionGuid) {
                                                position = i
                                                break
                                            } else {
                                                i++
                                            }
                                        }
                                    }
                                }

                                //Re-attach listener if necessary
                                contentViewHolder.mDownloadsBtn?.setShowWorking()
                                // isButton false re-attaches a listener to the running download
                                // instead of starting another, so progress shows again on a
                                // rebound row.
                                downloadEdition(contentViewHolder, false, position, content)
                            }
                        }
                    }
                    else -> {
                        //Make sure there is an offline to get update from
                        val currentEditions = mCurrentEditions
                        // Linear search for the first entry with the same editionGuid, or null
                        // when there is none.
                        val editionData = when (currentEditions) {
                            null -> {
                                null
                            }
                            else -> {
                                var mEditionData: PageCollection? = null
                                val iterator = currentEditions.iterator()
                                while (iterator.hasNext()) {
                                    val item = iterator.next()
                                    if (item.editionGuid == content.editionGuid) {
                                        mEditionData = item
                                        break
                                    }
                                }

                                //Set found response
                                mEditionData
                            }
                        }
                        if (editionData != null) {
                            when (editionData.isDownloaded) {
                                true -> {
                                    contentViewHolder?.mDownloadsBtn?.setDownloadComplete()
                                }
                                else -> {
                                    contentViewHolder?.mDownloadsBtn?.setNotDownloaded()
                                }
                            }
                        } else {
                            contentViewHolder?.mDownloadsBtn?.setNotDownloaded()
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
        }
    }

    /**
     * NoItemsModel rows skip binding entirely, including the base bind. Other rows use the primary
     * font for title and subtitle, bold on row 0 and normal elsewhere. A font failure only prints
     * a stack trace, so the row stays bound.
     */
    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        if (items?.get(position) is NoItemsModel) {
            //Do nothing
        } else {
            //Pass to default onBindView holder
            super.onBindViewHolder(contentViewHolder, position)

            //Adjust text view formatting
            try {
                val typeFace = ResourcesCompat.getFont(contentViewHolder.itemView.context, R.font.primary)
                contentViewHolder.text?.setTypeface(typeFace, if (position == 0) Typeface.BOLD else Typeface.NORMAL)
                contentViewHolder.subText?.setTypeface(typeFace, if (position == 0) Typeface.BOLD else Typeface.NORMAL)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Title and subtitle are the same formatted string.
     */
    override fun getTitle(content: IBrowsable?): String? {
        return getSubTitle(content)
    }

    /**
     * Order of choice: the custom name when shouldUseCustomName is set, then the
     * archiveDateAsEditionName fallback chain, then the date reformatted from mInputDateFormat to
     * mOutputDateFormat. With no content or no date, or when a parse returns null without
     * throwing, displayName is returned.
     */
    override fun getSubTitle(content: IBrowsable?): String? {
        val mDateString = content?.date

        if (content != null && mDateString != null) {
            try {
                if (content.shouldUseCustomName()) {
                    return content.name
                }

                if (archiveDateAsEditionName) {
                    return content?.displayName ?: content?.name ?: mDateString
                }

                //Parse date
                val mActualDate = mInputDateFormat?.parse(mDateString)

                //Format new string
                if (mActualDate != null) {
                    return mOutputDateFormat?.format(mActualDate)
                }
            } catch (e: Throwable) {
                // Reached only when the first parse throws. It keeps the text before " - " and
                // strips "th ", "nd ", "rd " and "st " after a digit so a day number like "2nd " becomes "2 "
                // before the second format parses it. If this also fails, displayName is returned.
                try {
                    //Handle notifications
                    val mDateSplit = mDateString.split(" - ")[0]

                    //Second format check
                    val mActualDate = mInputSecondDateFormat?.parse(mDateSplit.replace(Regex("(\\d)(th|nd|rd|st) "), "\$1 "))

                    //Format new string
                    if (mActualDate != null) {
                        return mOutputDateFormat?.format(mActualDate)
                    }
                } catch (ex: Throwable) {
                }
            }
        }

        return content?.displayName
    }

    /**
     * A custom image on the content is returned as is. Otherwise the URL comes from the endpoint
     * manager, built from the content id, a fixed "1", mImageHeight and lastModified (0 when
     * null). Any error is reported and an empty string returned, so callers always get a non-null
     * String.
     */
    override fun getImageUrl(content: IBrowsable?): String {
        try {
            //Check custom cover
            content?.image?.let { return it }

            //Return default archive endpoint method
            return ReaderManagerInstance.getInstance().endpointManager.getImageByPnumEndpoint(content?.id, "1", mImageHeight, content?.lastModified ?: 0L).toString()
        } catch (ex: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.internalException = ex
            NewsstandManager.reportError(e)
            return ""
        }
    }

    /**
     * Every item shares the same temporary thumbnails directory; the content argument is not used.
     */
    override fun getImagePath(content: IBrowsable?): String {
        return ReaderManagerInstance.getInstance().pathManager.getTempDirFor("thumbnails")
    }

    /**
     * Shows the working state, then asks the editions manager to delete by published GUID.
     * Completion sets the button to not downloaded and failure sets it back to downloaded. Content
     * that is not a PublishedEdition passes a null GUID.
     */
    override fun onHandleDelete(holder: ContentViewHolder?, content: IBrowsable?) {
        try {
            //Update UI State
            holder?.mDownloadsBtn?.setShowWorking()

            //Delete edition
            val publishedEditionDownloader: IPublishedEditionsManager? = SdkManagerInstance.getInstance()?.publishedEditionsManager
            publishedEditionDownloader?.deleteEdition(holder?.itemView?.context, (content as? PublishedEdition)?.publishedGUID, object : Listeners.CompleteFailedListener {
                override fun complete() {
                    holder?.mDownloadsBtn?.setNotDownloaded()
                }

                override fun failed() {
                    holder?.mDownloadsBtn?.setDownloadComplete()
                }
            })
        } catch (ex: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.internalException = ex
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Thumbnail height in pixels from a dimension resource, returned as text.
     */
    override fun getImageHeight(): String {
        return ReaderManagerInstance.getInstance()?.applicationContext?.resources?.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_archive_imageHeight).toString()
    }

    /**
     * Detaches every stored listener from the downloads manager by GUID and, when its packet holds
     * a PublishedEdition, from the editions manager as well. Both maps are cleared only after the
     * loop, because the packet lookup needs mDownloadListenersMap still filled.
     */
    fun clearListeners() {
        try {
            val keys = mDownloadListeners?.keys

            if (keys?.isNotEmpty() == true) {
                //Retrieve publication downloader
                val publishedEditionDownloader = SdkManagerInstance.getInstance()?.publishedEditionsManager

                //Iterate listener keys
                keys.iterator().forEach { key ->
                    val listener: Any? = mDownloadListeners?.get(key)

                    // Values that are not IPublishedEditionListener are skipped here but still
                    // removed by the clear below.
                    if (listener is IPublishedEditionListener) {
                        //Stop listening to downloads
                        publishedEditionDownloader?.downloadsManager?.removeListener(key, listener)

                        //Retrieve content from listener
                        if (mDownloadListenersMap?.containsKey(listener) == true) {
                            val content = mDownloadListenersMap?.get(listener)?.content

                            if (content is PublishedEdition && publishedEditionDownloader != null) {
                                //Stop listening to downloads
                                publishedEditionDownloader.stopListeningForEditionDownload(content, listener, null)
                            }
                        }
                    }
                }
            }

            //Clear listeners HashMap
            mDownloadListenersMap?.clear()
            mDownloadListeners?.clear()
        } catch (ex: Throwable) {
            // Errors are reported with the adapter TAG; if one occurs before the clear calls, the
            // maps keep their entries.
            val e = ContentException(ContentException.Reason.EXCEPTION, TAG)
            e.internalException = ex
            NewsstandManager.reportError(e)
        }
    }
}

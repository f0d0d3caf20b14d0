/*
 * Shows the lead ReaderEdition: its title, a thumbnail from the SDK image endpoint, and a download
 * button that both shows and drives the edition's download state. A click on the button goes to
 * downloadEdition, which checks access first, or to deleteEdition. addDownloadListener either
 * starts a download or joins one already running. The shared mListener turns the edition manager's
 * progress, completion and failure callbacks into button updates and the downloadComplete and
 * downloadFailed hooks. onResume attaches that listener again to a download that is still running,
 * and onDestroy detaches it. Every entry point catches any Throwable and reports it through
 * NewsstandManager.reportError as a ContentException with reason EXCEPTION.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.utilities.NetworkUtils

open class PSLeadEditionView(context: Context?, attrs: AttributeSet?) : AbstractLeadEditionView<ReaderEdition>(context, attrs) {
    companion object {
        val TAG = PSLeadEditionView::class.java.simpleName
    }

    /**
     * One instance is handed to get, addDownloadListener and removeDownloadListener, so all three
     * calls refer to the same listener object.
     */
    protected var mListener: IContentManager.IContentProgressListener<IContent> = object : IContentManager.IContentProgressListener<IContent> {
        override fun failed(contentException: ContentException?) {
            try {
                downloadFailed()
            } catch (t: Throwable) {
                NewsstandManager.reportError(ContentException(
                        ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
            }
        }

        override fun deliverContent(content: IContent?) {
            try {
                downloadComplete()
            } catch (t: Throwable) {
                NewsstandManager.reportError(ContentException(
                        ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
            }
        }

        override fun progressUpdate(guid: String?, progress: Int, state: PSEditionManager.PSDownloadState?) {
            try {
                // setIsDownloading runs on every update, so a button still in the working state
                // switches to showing progress once the first update arrives.
                mLeadEditionDownloadButton?.setIsDownloading()
                mLeadEditionDownloadButton?.updateProgress(progress)
            } catch (t: Throwable) {
                NewsstandManager.reportError(ContentException(
                        ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
            }
        }
    }

    /**
     * Set from outside this class. While it is null, or its cellular-download status is false, a
     * click on an edition that is not downloaded calls blockedClickHandler instead of downloading.
     */
    public var mNewsstandManager: NewsstandManager? = null

    override fun loadEditionTitle(leadPublication: ReaderEdition?) {
        try {
            mLeadEditionTitle?.apply {
                // Uses the edition's date as the title and falls back to its name when the date is
                // null or empty; a null edition gives null text.
                updateTitleText(if (!TextUtils.isEmpty(leadPublication?.date)) leadPublication?.date
                else leadPublication?.name)
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
        }
    }

    override fun loadEditionImage(leadPublication: ReaderEdition?) {
        try {
            mLeadEditionImage?.let {
                val targetSize = resources.getDimensionPixelSize(R.dimen.ps_newsstand_leadEdition_image_height)
                // The requested size is the lead image height dimension in pixels, passed as a
                // string. A null edition sends a null guid and 0 as lastModified.
                val url: Uri? = ReaderManagerInstance.getInstance()!!.endpointManager.getImageEndpoint(
                        leadPublication?.editionGuid, null, null, targetSize.toString(),
                        if (leadPublication != null) leadPublication.lastModified else 0L)
                // The endpoint url and a temporary thumbnails directory for the publication are
                // both passed on to loadEditionImageFromUrl.
                val destDir = ReaderManagerInstance.getInstance()!!.pathManager.getTempDirFor(leadPublication?.publicationId, "thumbnails")

                loadEditionImageFromUrl(url?.toString(), destDir, leadPublication)
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
        }
    }

    override fun loadEditionDownloadButton(leadPublication: ReaderEdition?, isDownloaded: Boolean?) {
        // The superclass call runs first, and then the button state is set from the edition. A
        // downloaded edition calls downloadComplete, and one still downloading shows working and
        // joins the running download. Anything else, a null edition included, shows not
        // downloaded.
        super.loadEditionDownloadButton(leadPublication, isDownloaded)
        try {
            if (leadPublication != null && leadPublication.isDownloaded) {
                downloadComplete()
            } else if (ReaderManagerInstance.getInstance()!!.editionManager.isInProgress(leadPublication)) {
                mLeadEditionDownloadButton?.setShowWorking()
                addDownloadListener(leadPublication)
            } else {
                mLeadEditionDownloadButton?.setNotDownloaded()
            }

            // downloads the edition when it is not downloaded yet, otherwise deletes it
            mLeadEditionDownloadButton?.setClickHandler {
                try {
                    if (leadPublication != null && !leadPublication.isDownloaded)
                        // The click goes to blockedClickHandler when the device is offline, or
                        // when it is online but no NewsstandManager with a true cellular-download
                        // status is set. A downloaded or null edition goes to deleteEdition, which
                        // does nothing for null.
                        if (NetworkUtils.isConnected(context)) {
                            if (mNewsstandManager!=null && mNewsstandManager!!.getDownloadsAllowedOnCellularStatus())
                                downloadEdition(leadPublication)
                            else if (blockedClickHandler != null)
                                blockedClickHandler?.invoke()
                        } else {
                            blockedClickHandler?.invoke()
                        }
                    else
                        deleteEdition(leadPublication)
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(
                            ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
        }
    }

    override fun downloadEdition(readerEdition: ReaderEdition?) {
        readerEdition?.let {
            try {
                // Access is checked for the edition guid and publication id. If access is granted,
                // the button shows working and addDownloadListener starts the fetch.
                if (ReaderManagerInstance.getInstance().securityManager.hasAccess("Reader", true, it.editionGuid, it.publicationId)) {
                    mLeadEditionDownloadButton?.setShowWorking()
                    addDownloadListener(it)
                } else {
                    // When access is denied, the security manager is told of INVALID_ACCESS along
                    // with a callback. Only the callback's success path starts the download, in
                    // the same way as above; its failure path leaves the button as it is.
                    ReaderManagerInstance.getInstance().securityManager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, object: ISecurityCheckListener {
                        override fun success() {
                            mLeadEditionDownloadButton?.setShowWorking()
                            addDownloadListener(it)
                        }

                        override fun failed(exception: ContentException?) {
                        }
                    })
                }
            } catch (t: Throwable) {
                NewsstandManager.reportError(ContentException(
                        ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
            }
        }
    }

    override fun addDownloadListener(readerEdition: ReaderEdition?) {
        try {
            // get starts a fetch only when none is in progress for this edition, so a second fetch
            // is not started. Otherwise mListener is attached to the running download by edition
            // guid, so this one method both starts downloads and resumes tracking them.
            if (!ReaderManagerInstance.getInstance()!!.editionManager.isInProgress(readerEdition)) {
                ReaderManagerInstance.getInstance()!!.editionManager.get(readerEdition, mListener)
            } else {
                ReaderManagerInstance.getInstance()!!.editionManager.addDownloadListener(readerEdition?.editionGuid, mListener)
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
        }
    }

    override fun deleteEdition(readerEdition: ReaderEdition?) {
        readerEdition?.apply {
            try {
                // The button shows working until remove reports back. A failure goes to
                // failedToDelete with the exception, and a success goes to deletedEdition.
                mLeadEditionDownloadButton?.setShowWorking()
                ReaderManagerInstance.getInstance()!!.editionManager.remove(editionGuid, object : IContentManager.IContentListener<PageCollection?> {
                    override fun failed(contentException: ContentException) {
                        try {
                            failedToDelete(contentException)
                        } catch (t: Throwable) {
                            NewsstandManager.reportError(ContentException(
                                    ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
                        }
                    }

                    override fun deliverContent(content: PageCollection?) {
                        try {
                            deletedEdition()
                        } catch (t: Throwable) {
                            NewsstandManager.reportError(ContentException(
                                    ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
                        }
                    }

                })
            } catch (t: Throwable) {
                NewsstandManager.reportError(ContentException(
                        ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
            }
        }
    }

    override fun onDestroy() {
        try {
            // Detaches mListener from the lead edition's download so the manager stops calling
            // back into a destroyed view. The download itself is not cancelled here.
            ReaderManagerInstance.getInstance()!!.editionManager.removeDownloadListener(mLeadPublication?.editionGuid, mListener)
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
        }
    }

    override fun onResume() {
        try {
            // A download can keep running while the view is paused. If it is still in progress,
            // the button shows working and mListener is attached again so progress shows on
            // screen.
            if (ReaderManagerInstance.getInstance()!!.editionManager.isInProgress(mLeadPublication)) {
                try {
                    mLeadEditionDownloadButton?.setShowWorking()
                    addDownloadListener(mLeadPublication)
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(
                            ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION, TAG).apply { internalException = t })
        }
    }
}

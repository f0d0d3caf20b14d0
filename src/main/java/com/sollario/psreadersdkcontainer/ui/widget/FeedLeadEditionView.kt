/*
 * Shows a lead edition's title, cover image and download button for an IBrowsable, and drives
 * downloading and deleting through the SDK's published-editions manager. loadEditionDownloadButton
 * sets a click handler that, based on the captured isDownloaded flag and the network and Wi-Fi
 * rules, calls downloadEdition (access check, then doEditionDownload) or deleteEdition. Download
 * callbacks come back through the shared mListener, which moves the button between downloading,
 * complete and not-downloaded states; onDestroy removes that same listener by published GUID. Most
 * methods catch Throwable and report it through NewsstandManager as a ContentException instead of
 * rethrowing.
 */
package com.sollario.psreadersdkcontainer.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.widget.AbstractLeadEditionView
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.sdk.published.IPublishedEditionsDownloadManager
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils

open class FeedLeadEditionView(context: Context?, attrs: AttributeSet?) :
    AbstractLeadEditionView<IBrowsable?>(context, attrs) {
    /**
     * Supplies the pubGuid for the access check in downloadEdition; while it is null, the check is
     * given a null publication GUID.
     */
    var publicationModel: PublicationModel? = null
    override fun loadEditionTitle(leadPublication: IBrowsable?) {
        try {
            if (mLeadEditionTitle != null) {

                // The title falls back from displayName to name to date; if all three are null,
                // null is passed to updateTitleText.
                this.updateTitleText(
                    leadPublication?.displayName
                        ?: leadPublication?.name ?: leadPublication?.date
                )

                // The typeface is set in a posted runnable, so it is applied later from the view's
                // message queue rather than during this call.
                mLeadEditionTitle?.post {
                    mLeadEditionTitle?.setTypeface(
                        resources.getFont(R.font.primary),
                        Typeface.BOLD
                    )
                }
            }
        } catch (t: Throwable) {
            // Any failure, such as a missing font resource, is wrapped with this class's simple
            // name and the original throwable, then reported instead of propagated.
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName
            )
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    override fun loadEditionImage(leadPublication: IBrowsable?) {
        try {
            if (mLeadEditionImage != null) {
                // This pixel height is passed to the image endpoint as a string, so a built URL
                // asks for a thumbnail at that height.
                val heightInPx: Int = resources.getDimensionPixelSize(R.dimen.ps_newsstand_leadEdition_image_height)
                var imageUrl = leadPublication?.image
                // Only when the edition has no image URL is one built from editionGuid, the height
                // and lastModified (0 when absent); imageUrl may still end up null if the endpoint
                // returns null.
                if(imageUrl == null){
                    imageUrl = ReaderManagerInstance.getInstance().endpointManager
                        .getImageEndpoint(
                            leadPublication?.editionGuid,
                            null, null,
                            heightInPx.toString(), leadPublication?.lastModified ?: 0L
                        )?.toString()
                }

                // Thumbnails go to a "thumbnails" temp directory keyed by the edition's pubGuid.
                val directory: String = ReaderManagerInstance.getInstance()
                    .pathManager.getTempDirFor(leadPublication?.pubGuid, "thumbnails")
                loadEditionImageFromUrl(imageUrl, directory, leadPublication)
            }
        } catch (t: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName
            )
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * One listener instance is passed to every download started by doEditionDownload and is
     * removed by identity in onDestroy, so an override changes both places.
     */
    protected open val mListener: IPublishedEditionListener = object : IPublishedEditionListener {

        override fun progressUpdate(
            editionGuid: String,
            stage: Int,
            totalStages: Int,
            position: Int,
            total: Int
        ) {
            // Every progress tick reasserts the downloading state before setting position out of
            // total; stage and totalStages are ignored.
            mLeadEditionDownloadButton?.setIsDownloading()
            mLeadEditionDownloadButton?.updateProgress(position, total)
        }

        override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {}
        // When the second stage finishes, the button is marked complete and a downloaded toast is
        // shown.
        override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
            mLeadEditionDownloadButton?.setDownloadComplete()
            PSUtils.displayToast(
                context,
                context?.getString(R.string.downloadManager_downloadedEdition)
            )
        }

        override fun failed(e: ContentException?) {
            // A failed download only resets the button; the exception is not reported.
            mLeadEditionDownloadButton?.setNotDownloaded()
        }

        // Once the file list is known, a downloading toast is shown and progress is reset to 0 of
        // fileList.size.
        override fun downloadedFileList(fileList: PublishedEditionContentModel) {
            PSUtils.displayToast(
                context,
                context?.getString(R.string.downloadManager_downloadingEdition)
            )
            mLeadEditionDownloadButton?.updateProgress(0, fileList.size)
        }
    }

    /**
     * The click handler captures isDownloaded as passed here. Only a true value deletes; null or
     * false starts a download.
     */
    override fun loadEditionDownloadButton(leadPublication: IBrowsable?, isDownloaded: Boolean?) {
        super.loadEditionDownloadButton(leadPublication, isDownloaded)
        try {
            val downloading = SdkManagerInstance.getInstance()
                ?.publishedEditionsManager?.downloadsManager?.isDownloadInProgress((leadPublication as? PublishedEdition)?.publishedGUID)

            // Only an explicit true marks the button complete here; false or null leaves its state
            // as the base setup left it.
            if (isDownloaded != null && isDownloaded) mLeadEditionDownloadButton?.setDownloadComplete()
            mLeadEditionDownloadButton?.setClickHandler {
                try {
                    if (isDownloaded != true) {
                        if (NetworkUtils.isConnected(context)) {
                            // Wi-Fi is required unless the SDK answers exactly false: with no SDK
                            // instance the answer is null, null != false is true, so on mobile
                            // data the blocked handler runs instead of a download.
                            if (SdkManagerInstance.getInstance()?.shouldDownloadOnWifiOnly() != false && !NetworkUtils.isConnectedWifi(
                                    context
                                )
                            ) {
                                if (blockedClickHandler != null) blockedClickHandler?.invoke()
                            } else {
                                downloadEdition(leadPublication)
                            }
                        } else {
                            // With no connection at all, the blocked handler is invoked; nothing
                            // happens if it is null.
                            blockedClickHandler?.invoke()
                        }
                    } else {
                        deleteEdition(leadPublication)
                    }
                } catch (t: Throwable) {
                    // Errors thrown while handling a click are reported with the throwable passed
                    // straight to the constructor.
                    NewsstandManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            javaClass.simpleName,
                            t
                        )
                    )
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName
            )
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    override fun downloadEdition(readerEdition: IBrowsable?) {
        try {
            // Access is checked under the "Reader" key with the edition GUID and the publication
            // model's pubGuid.
            if (ReaderManagerInstance.getInstance().securityManager
                    .hasAccess(
                        "Reader",
                        readerEdition?.editionGuid,
                        publicationModel?.pubGuid
                    )
            ) {
                doEditionDownload(readerEdition)
            } else {
                // Without access, the security manager is told INVALID_ACCESS; the download runs
                // only if the listener's success is called, and a failure is ignored.
                ReaderManagerInstance.getInstance().securityManager
                    .notifyAccessCheckFailure(
                        ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                        object : ISecurityCheckListener {
                            override fun success() {
                                doEditionDownload(readerEdition)
                            }

                            override fun failed(e: ContentException?) {}
                        })
            }
        } catch (t: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName
            )
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * The button shows working only after the type check. Only a PublishedEdition is handed to the
     * downloads manager.
     */
    protected open fun doEditionDownload(readerEdition: IBrowsable?) {
        try {
            (readerEdition as? PublishedEdition)?.let { edition ->
                mLeadEditionDownloadButton?.setShowWorking()
                SdkManagerInstance.getInstance()
                    ?.publishedEditionsManager?.downloadPublishedEdition(
                        edition,
                        mListener
                    )
            }
        } catch (t: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName
            )
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    override fun deleteEdition(readerEdition: IBrowsable?) {
        try {
            // The button shows working before the delete; a non-PublishedEdition sends a null
            // GUID.
            mLeadEditionDownloadButton?.setShowWorking()
            SdkManagerInstance.getInstance()?.publishedEditionsManager?.deleteEdition(
                context, (readerEdition as? PublishedEdition)?.publishedGUID,
                object : Listeners.CompleteFailedListener {
                    override fun complete() {
                        // Both complete and failed end in the not-downloaded state, so a failed
                        // delete looks the same as a successful one.
                        mLeadEditionDownloadButton?.setNotDownloaded()
                    }

                    override fun failed() {
                        mLeadEditionDownloadButton?.setNotDownloaded()
                    }
                })
        } catch (t: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName
            )
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    override fun addDownloadListener(readerEdition: IBrowsable?) {

    }

    public override fun onDestroy() {
        (mLeadPublication as? PublishedEdition)?.let { item ->
            val uniqueId = item.publishedGUID
            // The listener is removed only when the lead publication is a PublishedEdition with a
            // non-null GUID; unlike the other methods, nothing here catches exceptions.
            uniqueId?.let {
                SdkManagerInstance.getInstance()?.let { itemSdk ->
                    val downloadsManager: IPublishedEditionsDownloadManager? =
                        itemSdk.publishedEditionsManager?.downloadsManager
                    downloadsManager?.removeListener(uniqueId, mListener)
                }
            }
        }
    }

    public override fun onResume() {
        try {
            if (mLeadPublication != null) {
                //Check if downloaded, if it is then update button
                val isDownloaded = SdkManagerInstance.getInstance()?.publishedEditionsManager?.isEditionDownloaded((mLeadPublication as? PublishedEdition)?.publishedGUID)
                if(isDownloaded != null) mLeadEditionDownloadButton?.setDownloadComplete() else {
                    //If downloading, update progress
                    val downloading = SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadsManager
                        ?.isDownloadInProgress((mLeadPublication as? PublishedEdition)?.publishedGUID)
                    // An in-progress download goes through doEditionDownload again, which shows
                    // working and hands mListener to downloadPublishedEdition so its progress
                    // reaches this button.
                    if(downloading == true) {
                        doEditionDownload(mLeadPublication)
                    } else{
                        // Neither downloaded nor downloading, so the button is reset to not
                        // downloaded.
                        mLeadEditionDownloadButton?.setNotDownloaded()
                    }
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName
            )
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }
}

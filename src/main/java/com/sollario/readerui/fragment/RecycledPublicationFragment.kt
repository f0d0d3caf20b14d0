/*
 * Shows a publication's archive of editions in a recycled list and keeps its rows in step with
 * download updates. loadPublicationGroups registers an update listener on mNewsstandManager, then
 * runs downloadsComplete and loadArchive. loadArchive fills mArchiveAdapter from the manager's
 * archive and attaches it to mArchiveContainer, and the listener passes each update to
 * updateDownloads, which redraws the matching row. Taps reach handleLoadEdition through the
 * listeners built in createAdapter, and it checks connectivity and access before opening an
 * edition. The justLoaded flag is shared by loadArchive and onResume, onDestroy removes the
 * listener, and most steps report any throwable as a ContentException instead of letting it
 * escape.
 */
package com.sollario.readerui.fragment

import android.widget.TextView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.utilities.NetworkUtils

open class RecycledPublicationFragment : AbstractSimplifiedPublicationFragment() {

    /**
     * Refreshing only asks mNewsstandManager to download the groups again, and does nothing when
     * that manager is null.
     */
    override fun handleSwipeRefresh() {
        mNewsstandManager?.downloadPubGroups()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Every row is rebound one by one, but only while justLoaded is false; loadArchive sets
            // it to true and this method resets it to false.
            if (!justLoaded) {
                mArchiveAdapter?.apply {
                    // Each index is notified, so every row is drawn again from current data; with
                    // 5 items, positions 0 through 4 are notified.
                    for (i in 0 until itemCount) {
                        notifyItemChanged(i)
                    }
                }
            }
            // The flag is cleared whether or not the rebind ran, so only one resume after each
            // loadArchive is skipped.
            justLoaded = false
        } catch (throwable: Throwable) {
            ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                throwable
            ).apply {
                NewsstandManager.reportError(this)
            }
        }
    }

    override fun loadPublicationGroups(publications: PublicationGroup?) {
        try {
            // The listener may receive any page collection; one that is not a ReaderEdition
            // becomes null through as?, and updateDownloads then does nothing. Errors inside the
            // callback are reported there, so they don't propagate back into the manager's update
            // call.
            mNewsstandManager?.setUpdatesListener { pageCollection ->
                try {
                    updateDownloads(pageCollection as? ReaderEdition)
                } catch (throwable: Throwable) {
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        NewsstandFragment.TAG
                    ).apply {
                        internalException = throwable
                        NewsstandManager.reportError(this)
                    }
                }
            }

            // The listener is set before downloadsComplete and loadArchive, so updates delivered
            // from here on already reach updateDownloads.
            downloadsComplete()

            loadArchive()
        } catch (throwable: Throwable) {
            ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            ).apply {
                internalException = throwable
                NewsstandManager.reportError(this)
            }
        }
    }

    protected open fun hideNoItems() {
    }

    protected open fun showNoItems() {
    }

    /**
     * @param timestamp - Date pickers selected value
     */
    override fun handleDatePicked(dateButton: TextView?, timestamp: Long?) {
    }

    override fun showDatePicker(fromButton: TextView?, toButton: TextView?) {
    }

    override fun updateDownloads(pageCollection: ReaderEdition?) {
        try {
            pageCollection?.apply {
                mArchiveAdapter?.getItems()?.apply {
                    // Items are scanned in order, skipping null items and null ids, and ids are
                    // compared ignoring case, so an item id "ED1" matches an update for "ed1". The
                    // return inside the inline apply blocks leaves updateDownloads at the first
                    // match, so only that one row is notified.
                    for (i in indices) {
                        get(i)?.apply {
                            id?.apply {
                                if (equals(pageCollection.id, true)) {
                                    // Posting to mHandler moves the redraw out of the update
                                    // callback and onto that handler's thread; with a null
                                    // mHandler no row is redrawn, though the loop still ends at
                                    // the match.
                                    mHandler?.post {
                                        try {
                                            //Update UI containers that reference this publication
                                            mArchiveAdapter?.apply {
                                                notifyItemChanged(i)
                                            }
                                        } catch (throwable: Throwable) {
                                            ContentException(
                                                ContentException.Reason.EXCEPTION,
                                                NewsstandFragment.TAG
                                            ).apply {
                                                internalException = throwable
                                                NewsstandManager.reportError(this)
                                            }
                                        }
                                    }
                                    return
                                }
                            }
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            ).apply {
                internalException = throwable
                NewsstandManager.reportError(this)
            }
        }
    }

    /**
     * Publication Specific
     */
    override fun handleLoadEdition(ed: ReaderEdition?) {
        try {
            activity?.apply {
                // Cases are checked in order. An edition that is not downloaded while the device
                // is offline is blocked. Any other non-null edition goes to the access check. A
                // null edition, or a missing activity, does nothing. The activity is the Context
                // for both the connectivity check and loadEdition.
                when {
                    ed != null && !ed.isDownloaded() && !NetworkUtils.isConnected(this) -> {
                        showDownloadBlocked()
                    }

                    ed != null -> {
                        // Access is checked under the "Reader" key with the edition id and its
                        // publication id. When it is denied, the security manager gets
                        // INVALID_ACCESS and a listener whose success opens the same edition,
                        // while failed does nothing.
                        if (ReaderManagerInstance.getInstance().securityManager.hasAccess("Reader", ed.id, ed.publicationId)) {
                            mNewsstandManager?.loadEdition(this, ed)
                        } else {
                            ReaderManagerInstance.getInstance().securityManager.notifyAccessCheckFailure(
                                ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                                object : ISecurityCheckListener {
                                    override fun success() {
                                        mNewsstandManager?.loadEdition(this@apply, ed)
                                    }

                                    override fun failed(exception: ContentException?) {
                                    }
                                })
                        }
                    }
                }
            }
        } catch (e: Exception) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    NewsstandFragment.TAG,
                    e
                )
            )
        }
    }

    override fun loadArchive() {
        super.loadArchive()
        try {
            // This is set even when the list turns out empty or null, so the next onResume skips
            // its rebind in those cases too.
            justLoaded = true
            getItems()?.apply {
                if (isNotEmpty()) {
                    hideNoItems()
                    // The items reach the adapter before it is attached. The attach is posted to
                    // mArchiveContainer, so it runs later on the view's message queue, and errors
                    // in that later step are reported there.
                    mArchiveAdapter?.setItems(this)
                    mArchiveContainer?.post {
                        try {
                            mArchiveContainer?.adapter = mArchiveAdapter
                        } catch (throwable: Throwable) {
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                TodaysPaperFragment.TAG
                            ).apply {
                                internalException = throwable
                                NewsstandManager.reportError(this)
                            }
                        }
                    }
                } else {
                    showNoItems()
                }
            } ?: showNoItems()
        } catch (throwable: Throwable) {
            ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            ).apply {
                internalException = throwable
                NewsstandManager.reportError(this)
            }
        }
    }

    /**
     * This is open, so subclasses can list something other than the manager's archive; it returns
     * null when the manager or its group is missing.
     */
    protected open fun getItems(): List<ReaderEdition>? {
        return mNewsstandManager?.mPublicationGroup?.mArchive
    }

    override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        return try {
            // A row click reads the position stored under R.id.tag_metaPosition on the clicked
            // view and looks up that edition in mArchiveAdapter. A blocked row calls
            // showDownloadBlocked through blockedClickHandler. If construction throws, the error
            // is reported and null is returned.
            ArchiveAdapter(
                archiveLayout = getArchiveItemLayout(),
                archiveLoadingLayout = getArchiveLoadingItemLayout(),
                clickListener = { v ->
                    val position = v.getTag(R.id.tag_metaPosition) as Int
                    val ed = mArchiveAdapter?.getItems()?.get(position)
                    handleLoadEdition(ed)
                },
                blockedClickListener = {
                }
            ).apply {
                blockedClickHandler = {
                    try {
                        showDownloadBlocked()
                    } catch (throwable: Throwable) {
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            NewsstandFragment.TAG
                        ).apply {
                            internalException = throwable
                            NewsstandManager.reportError(this)
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            ).apply {
                internalException = throwable
                NewsstandManager.reportError(this)
            }
            null
        }
    }

    override fun onDestroy() {
        try {
            // The listener is removed before super.onDestroy, so the manager no longer calls
            // updateDownloads on this destroyed fragment.
            mNewsstandManager?.setUpdatesListener(null)
        } catch (throwable: Throwable) {
            ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            ).apply {
                internalException = throwable
                NewsstandManager.reportError(this)
            }
        }

        super.onDestroy()
    }
}

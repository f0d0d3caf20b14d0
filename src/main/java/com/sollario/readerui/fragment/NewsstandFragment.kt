/*
 * A screen fragment that lists magazine editions, opens an archive screen and opens or downloads
 * an edition when a row is tapped. setupViews finds the views and wires the archive button.
 * loadPublicationGroups then builds a MagazinesAdapter from the manager's magazines, attaches it
 * to the recycler and shows or hides the container box. A tap marks the row in the adapter's
 * mLoadingItem and asks the content manager for the edition; it is opened directly if already
 * downloaded, otherwise its publication is fetched and the first edition opened.
 * resetLoadingStatus clears the mark and redraws the row, and most methods catch any Throwable and
 * pass it to NewsstandManager.reportError instead of throwing.
 */
package com.sollario.readerui.fragment

import android.content.Intent
import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPublication
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.R
import com.sollario.readerui.activity.PSArchiveActivity
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicNewsstandAdapter
import com.sollario.readerui.component.adapter.MagazinesAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.widget.PSTitledContentRecycler
import com.sollario.utilities.NetworkUtils

open class NewsstandFragment : BasePublicationFragment() {
    /**
     * Recycler that receives the adapter in loadMagazines; it stays null until setupMagazines
     * finds it, and every use goes through a safe call, so a missing view just leaves the list
     * without an adapter.
     */
    protected open var mMagazinesContainer: PSTitledContentRecycler? = null
    /**
     * Wrapper view whose visibility checkHasMagazines switches between VISIBLE and GONE depending
     * on whether the adapter has any items.
     */
    protected open var mMagazinesContainerBox: View? = null
    protected open var mArchiveButton: View? = null

    /**
     * Replaced with a new MagazinesAdapter on every loadMagazines call; its item list is indexed
     * by row position, and its mLoadingItem holds the position of the row whose open is in
     * progress, or -1 when none is.
     */
    protected open var mMagazinesAdapter: BasicNewsstandAdapter? = null

    override fun getLayout(): Int
        = R.layout.ps_fragment_newsstand

    /**
     * Does nothing when the fragment has no activity; any failure while building or starting the
     * intent is reported rather than thrown.
     */
    protected open fun handleArchiveClicked() {
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            try {
                // Create a new Intent to start the activity
                val intent = Intent(fragmentActivity, PSArchiveActivity::class.java)

                //pass over the publication guid ('publication-id') of the main publication
                val publicationId = mNewsstandManager?.mPublicationGroup?.mMainPublication?.getPublicationId()
                // publicationId is null if the manager, its group or the main publication is
                // missing; the extra is still stored under this key with a null value.
                intent.putExtra("publicationGuid", publicationId)
                fragmentActivity.startActivity(intent)

            } catch (e: Throwable) {
                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
            }
        }
    }

    /**
     * Base setup runs first, then the magazine views are looked up before the archive button is
     * wired; each helper catches its own errors, so one failing does not stop the other.
     */
    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            setupMagazines(rootView)
            setupArchiveButton(rootView)
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    protected open fun setupArchiveButton(rootView: View?) {
        try {
            mArchiveButton = rootView?.findViewById(R.id.ps_newsstand_archiveButton)
            if (mArchiveButton != null) {
                // The lambda ignores the clicked view and always opens the archive for the main
                // publication.
                mArchiveButton!!.setOnClickListener { v ->
                    handleArchiveClicked()
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Only looks up views; the adapter is attached later in loadMagazines, so this must run first
     * or setAdapter there is skipped on a null container.
     */
    protected open fun setupMagazines(rootView: View?) {
        try {
            mMagazinesContainerBox = rootView?.findViewById(R.id.ps_newsstand_magazinesContainerBox)

            mMagazinesContainer = rootView?.findViewById(R.id.ps_newsstand_magazinesContainer)
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Redraws the row whose edition guid matches the given edition, compared case-insensitively.
     * Example: items [A, null, B] with B's guid "XY" and an incoming guid "xy": index 0 does not
     * match, index 1 is skipped as null, index 2 matches, so notifyItemChanged(2) is posted. A
     * null argument skips the scan entirely.
     */
    override fun updateDownloads(pageCollection: ReaderEdition?) {
        super.updateDownloads(pageCollection)

        if (pageCollection != null) {
            try {
                if (mMagazinesAdapter != null) {
                    val pubs: List<ReaderEdition?>? =
                        mMagazinesAdapter?.getItems()
                    if (pubs != null) {
                        // size is the last valid index; for an empty list it is -1, so the loop is
                        // skipped.
                        val size = pubs.size - 1
                        if (size >= 0) {
                            for (i in 0..size) {
                                val pub = pubs.get(i)

                                if (pub != null) {
                                    val pubId = pub.getEditionGuid()
                                    val subPubId = pageCollection.getEditionGuid()

                                    // Rows with a null guid never match, and a null incoming guid
                                    // cannot equal a non-null one.
                                    if (pubId != null &&
                                        pubId.equals(subPubId, ignoreCase = true)
                                    ) {
                                        // Update this cell
                                        val pos = i

                                        // The redraw is posted through mHandler using the captured
                                        // index; if mHandler is null no redraw happens.
                                        mHandler?.post {
                                            try {
                                                //update this individual item
                                                mMagazinesAdapter?.notifyItemChanged(pos)
                                            } catch (throwable: Throwable) {
                                                NewsstandManager.reportError(
                                                    ContentException(
                                                        ContentException.Reason.EXCEPTION,
                                                        TAG,
                                                        throwable
                                                    )
                                                )
                                            }
                                        }
                                        // Stops after the first match, so later rows with the same
                                        // guid are not redrawn.
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (t: Throwable) {
                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            }
        }
    }

    /**
     * The argument is only checked for null; loadMagazines reads its items from
     * mNewsstandManager's group, not from this parameter.
     */
    override fun loadPublicationGroups(publications: PublicationGroup?) {
        super.loadPublicationGroups(publications)

        if ((publications != null)) {
            try {
                loadMagazines()
            } catch (e: Throwable) {
                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
            }
        }
    }

    /**
     * Builds a fresh adapter each time, so the previous adapter and its mLoadingItem are dropped.
     */
    protected open fun loadMagazines() {
        try {
            // The first handler forwards the tapped row view to handleMagazineClick; the second
            // handler is an empty lambda.
            mMagazinesAdapter = MagazinesAdapter(
                { view: View? ->
                    try {
                        handleMagazineClick(view)
                    } catch (t: Throwable) {
                        NewsstandManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                TAG,
                                t
                            )
                        )
                    }
                }, { }
            )

            // Taps the adapter reports as blocked show the download-blocked message.
            mMagazinesAdapter?.blockedClickHandler = {
                try {
                    showDownloadBlocked()
                } catch (throwable: Throwable) {
                    NewsstandManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG,
                            throwable
                        )
                    )
                }
            }


            // Items come from the manager's current group; if the manager or group is null the
            // adapter gets null.
            mMagazinesAdapter?.setItems(mNewsstandManager?.mPublicationGroup?.mMagazines)

            //set the date formats for the items,based on the resources set in this module
            val dateTxtFormat = ReaderManagerInstance.getInstance().getApplicationContext()
                .getResources().getString(R.string.ps_dateFormat_magazines_input)
            val dateTxtFormat2 = ReaderManagerInstance.getInstance().getApplicationContext()
                .getResources().getString(R.string.ps_dateFormat_magazines_inputSecond)
            val dateTxtOutFormat = ReaderManagerInstance.getInstance().getApplicationContext()
                .getResources().getString(R.string.ps_dateFormat_magazines_output)

            // Two input patterns and one output pattern, all read from this module's string
            // resources through the SDK's application context, passed in that order.
            mMagazinesAdapter?.setDateFormats(dateTxtFormat, dateTxtFormat2, dateTxtOutFormat)

            // Attached only after items and date formats are set.
            mMagazinesContainer?.setAdapter(mMagazinesAdapter)

            // Runs after the new adapter is attached, so the count reflects the freshly loaded
            // items.
            checkHasMagazines()
        } catch (throwable: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    throwable
                )
            )
        }
    }

    /**
     * Reads the item count now and applies visibility later on the box's own message queue.
     * Example: 3 items give VISIBLE, 0 items or a null adapter give GONE. The captured count is
     * used even if the adapter changes before the posted block runs.
     */
    protected open fun checkHasMagazines() {
        try {
            val mags = if (mMagazinesAdapter != null)
                mMagazinesAdapter!!.getItemCount()
            else
                0

            if (mMagazinesContainerBox != null) {
                mMagazinesContainerBox?.post(Runnable {
                    try {
                        if (mMagazinesContainerBox != null) {
                            mMagazinesContainerBox?.setVisibility(if ((mags > 0)) View.VISIBLE else View.GONE)
                        }
                    } catch (t: Throwable) {
                        NewsstandManager.reportError(
                            ContentException(ContentException.Reason.EXCEPTION, TAG, t)
                        )
                    }
                })
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Finds the tapped item by the position stored in the view's R.id.tag_metaPosition tag; -1
     * means the row has no item. A null view or a missing tag makes the cast throw, and the outer
     * catch reports it.
     */
    protected open fun handleMagazineClick(v: View?) {
        try {
            val pos = v?.getTag(R.id.tag_metaPosition) as Int

            if (pos != -1) {
                var publication: ReaderEdition? = null

                if (mMagazinesAdapter != null) {
                    val pubs = mMagazinesAdapter?.getItems()

                    if (pubs != null) {
                        publication = pubs.get(pos)
                    }
                }

                if (publication != null) {
                    // Marks the row as loading before any request so its redraw can reflect it;
                    // resetLoadingStatus clears the mark on every path that calls it.
                    mMagazinesAdapter?.mLoadingItem = pos
                    mUIHandler?.post {
                        try {
                            mMagazinesAdapter?.notifyItemChanged(pos)
                        } catch (throwable: Throwable) {
                            NewsstandManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    TAG,
                                    throwable
                                )
                            )
                        }
                    }


                    // The listed item's lastModified value goes into the request options for the
                    // edition.
                    val loadPublicationOptions = ContentOptions()

                    loadPublicationOptions.lastModified = publication.getLastModified()

                    // The edition request ends in exactly one of the two callbacks below:
                    // deliverContent or failed.
                    ReaderManagerInstance.getInstance().getContentManager().getEdition(
                        publication.getEditionGuid(),
                        loadPublicationOptions,
                        object : IContentManager.IContentListener<PageCollection?> {
                            override fun deliverContent(pageCollection: PageCollection?) {
                                try {
                                    // Only a ReaderEdition result is acted on.
                                    if (pageCollection is ReaderEdition) {
                                        val edition = pageCollection

                                        // Already downloaded: the loading mark is cleared first,
                                        // then the edition is opened with no completion listener.
                                        if (edition.isDownloaded()) {
                                            resetLoadingStatus()

                                            val fa = activity
                                            if (fa != null && mNewsstandManager != null) {
                                                mNewsstandManager?.loadEdition(
                                                    fa,
                                                    edition,
                                                    null
                                                )
                                            }
                                        } else {
                                            // Not downloaded: the item's publication is fetched,
                                            // and the first of its editions is opened. The lambda
                                            // parameter shadows the outer publication. The loading
                                            // mark is cleared by loadEdition's listener, or right
                                            // away when the result is null or has no editions.
                                            downloadEditions(publication) { publication ->
                                                try {
                                                    if (publication != null && publication.getEditionCount() > 0) {
                                                        val fa = activity
                                                        if (fa != null && mNewsstandManager != null) {
                                                            val editions: MutableList<ReaderEdition?>? =
                                                                publication.getEditions()
                                                            // getEditionCount() > 0 was checked just above, so
                                                            // index 0 refers to the first available edition.
                                                            mNewsstandManager?.loadEdition(
                                                                fa, editions?.get(0),
                                                            listener = {
                                                                try {
                                                                    resetLoadingStatus()
                                                                } catch (e: Throwable) {
                                                                    NewsstandManager.reportError(
                                                                        ContentException(
                                                                            ContentException.Reason.EXCEPTION,
                                                                            TAG, e
                                                                        )
                                                                    )
                                                                }
                                                            })
                                                        }
                                                    } else {
                                                        resetLoadingStatus()
                                                    }
                                                } catch (e: Throwable) {
                                                    NewsstandManager.reportError(
                                                        ContentException(
                                                            ContentException.Reason.EXCEPTION,
                                                            TAG, e
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                } catch (throwable: Throwable) {
                                    NewsstandManager.reportError(
                                        ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            TAG,
                                            throwable
                                        )
                                    )
                                }
                            }

                            // On failure the stack trace is printed and the same download-and-open
                            // path as the not-downloaded case is taken.
                            override fun failed(error: ContentException?) {
                                try {
                                    error?.printStackTrace()
                                    downloadEditions(publication) { publication ->
                                        try {
                                            if (publication != null && publication.getEditionCount() > 0) {
                                                val fa = activity
                                                if (fa != null && mNewsstandManager != null) {
                                                    val editions: MutableList<ReaderEdition?>? =
                                                        publication.getEditions()
                                                    mNewsstandManager?.loadEdition(
                                                        fa, editions?.get(0)
                                                    , listener = { resetLoadingStatus() })
                                                }
                                            } else {
                                                resetLoadingStatus()
                                            }
                                        } catch (e: Throwable) {
                                            NewsstandManager.reportError(
                                                ContentException(
                                                    ContentException.Reason.EXCEPTION,
                                                    TAG, e
                                                )
                                            )
                                        }
                                    }
                                } catch (throwable: Throwable) {
                                    NewsstandManager.reportError(
                                        ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            TAG, throwable
                                        )
                                    )
                                }
                            }
                        })
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * When there is no network connection, the blocked message is shown, the loading mark is
     * cleared and the listener is never invoked. Otherwise the publication is requested: success
     * invokes the listener and then downloadsComplete; failure clears the mark, calls
     * downloadsComplete and reports the error.
     */
    protected open fun downloadEditions(publication: ReaderEdition?, listener: ((ReaderPublication?) -> Unit)?) {
        try {
            if (!NetworkUtils.isConnected(context)) {
                showDownloadBlocked()
                resetLoadingStatus()
            } else {
                val contentListener: IContentManager.IContentListener<ReaderPublication> =
                    object : IContentManager.IContentListener<ReaderPublication> {
                        override fun deliverContent(content: ReaderPublication) {
                            try {
                                listener?.invoke(content)
                                // downloadsComplete runs after the listener, so it is skipped if
                                // the listener throws; that error is reported here.
                                downloadsComplete()
                            } catch (t: Throwable) {
                                val ex = ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    TAG
                                )
                                ex.setInternalException(t)
                                NewsstandManager.reportError(ex)
                            }
                        }

                        override fun failed(ex: ContentException) {
                            try {
                                resetLoadingStatus()
                                downloadsComplete()
                            } catch (t: Throwable) {
                                val psException =
                                    ContentException(ContentException.Reason.EXCEPTION, TAG)
                                psException.setInternalException(t)
                                NewsstandManager.reportError(psException)
                            }

                            // Reported outside the try above, so the original failure is reported
                            // even if the cleanup itself threw.
                            val psException =
                                ContentException(ContentException.Reason.EXCEPTION, TAG)
                            psException.setInternalException(ex)
                            NewsstandManager.reportError(psException)
                        }
                    }

                // Default options are built for the tapped item's publication id, which is null
                // when the item is null; the date field is then cleared before the request.
                val options = PSUtils.createDefaultPublicationContentOptions(
                    publication?.getPublicationId(), false
                )
                options.date = null

                ReaderManagerInstance.getInstance().getContentManager()
                    .getPublication(options, contentListener)
            }
        } catch (throwable: Throwable) {
            val psException =
                ContentException(ContentException.Reason.EXCEPTION, TAG)
            psException.setInternalException(throwable)
            NewsstandManager.reportError(psException)
        }
    }

    /**
     * The old index is read before being reset to -1, so the posted redraw refreshes the row that
     * was loading. Example: mLoadingItem 4 becomes -1, then notifyItemChanged(4) is posted through
     * mUIHandler.
     */
    override fun resetLoadingStatus() {
        super.resetLoadingStatus()

        try {
            val refreshItem: Int = mMagazinesAdapter?.mLoadingItem ?: -1
            mMagazinesAdapter?.mLoadingItem = -1

            mUIHandler?.post {
                try {
                    mMagazinesAdapter?.notifyItemChanged(refreshItem)
                } catch (throwable: Throwable) {
                    NewsstandManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG,
                            throwable
                        )
                    )
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * Uses this class's simple name, so errors reported from subclasses carry the same tag.
         */
        val TAG: String = NewsstandFragment::class.java.simpleName
    }
}

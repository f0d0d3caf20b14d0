/*
 * Shows a library screen with two lists, downloaded editions and bookmarked pages, each in a
 * titled recycler container backed by its own adapter. An observer registered on the reader's
 * action manager reacts to bookmark and download events by scheduling delayed, de-duplicated
 * reloads on the UI handler; resuming the fragment and calling loadPublicationGroups schedule the
 * same reloads. A reload does nothing until the containers have been found and
 * loadPublicationGroups has supplied the publications map; it then queries the content or bookmark
 * manager asynchronously and pushes the results into the adapter. Tapping an item opens its
 * edition through mNewsstandManager, and the bookmark share callback fetches the page's edition
 * before handing both to the sharing manager. Most methods catch any Throwable and report it as a
 * ContentException instead of letting it propagate.
 */
package com.sollario.readerui.fragment

import android.util.Log
import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BookmarksAdapter
import com.sollario.readerui.component.adapter.DownloadsAdapter
import com.sollario.readerui.component.sharing.NewsstandSharingManager
import com.sollario.readerui.widget.PSTitledContentRecycler
import java.util.Collections

/**
 * Open fragment whose protected open members let a subclass replace how the lists are found,
 * loaded and bound.
 */
open class LibraryFragment : BaseFragment() {
    /**
     * Assigned from outside this class; while it is null, tapping a download or bookmark does
     * nothing.
     */
    open var mNewsstandManager: NewsstandManager? = null
    protected open var mDownloadsContainer: PSTitledContentRecycler? = null
    protected open var mBookmarksContainer: PSTitledContentRecycler? = null
    protected open var mDownloadsAdapter: DownloadsAdapter? = null
    protected open var mBookmarksAdapter: BookmarksAdapter? = null
    /**
     * Stays null until loadPublicationGroups sets it, and both load methods return early while it
     * is null; it is handed to both adapters before each load.
     */
    protected open var mPublicationsMap: Map<String, ReaderEdition>? = null
    /**
     * Maps editionGuid to the PageCollection fetched for bookmarks; nothing here clears it, so
     * entries from earlier loads stay when bookmarks are removed.
     */
    protected open var mEditionMap: HashMap<String, PageCollection>? = null
    /**
     * Kept in a field so that onDestroy removes the same instance that doPostOnCreate added.
     */
    protected open var mActionListener: IActionListener? = null
    /**
     * getSortedDownloadsList sorts only for DATE and DATE_ASC; the default MOST_RECENT keeps
     * whatever order the database returns.
     */
    protected open var mSortOrder = SORTORDER.MOST_RECENT

    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        try {
            // The lambda returns false on every path, whether or not it handled the action.
            mActionListener = IActionListener {
                if (it != null) {
                    try {
                        val actionName = it.name
                        // Bookmark changes and download changes trigger separate reloads, so one
                        // kind of event never reloads the other list.
                        if (actionName === Action.ActionName.BOOKMARK_ADDED || actionName === Action.ActionName.BOOKMARK_REMOVED) {
                            postBookmarksUpdate()
                        } else if (actionName === Action.ActionName.DOWNLOAD_EDITION_FINISHED || actionName === Action.ActionName.DELETED_EDITION) {
                            postDownloadsUpdate()
                        }
                    } catch (e: Throwable) {
                        // Reporting instead of rethrowing keeps a failure in one event from
                        // escaping into the action manager's dispatch.
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = e
                        NewsstandManager.reportError(contentException)
                    }
                }
                false
            }
            // Created before any reload can be queued, so loadBookmarks can fill it without
            // creating it first.
            mEditionMap = HashMap()
            val readerManager = ReaderManagerInstance.getInstance()

            if (readerManager != null) {
                // If the reader manager or its action manager is null, no events arrive, and the
                // lists refresh only on resume or through loadPublicationGroups.
                readerManager.actionManager?.addObserver(mActionListener)
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Does nothing when mUIHandler is null, because both calls use safe calls.
     */
    protected open fun postBookmarksUpdate() {
        try {
            // Drop any pending reload so rapid changes trigger a single delayed load
            mUIHandler?.removeCallbacks(mLoadBookmarksRunner)
            // Example: three BOOKMARK_ADDED events 100 ms apart each cancel the pending run, so
            // loadBookmarks runs once, 333 ms after the third event.
            mUIHandler?.postDelayed(mLoadBookmarksRunner, 333)
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Uses its own runnable, so cancelling a pending downloads reload never drops a pending
     * bookmarks reload.
     */
    protected open fun postDownloadsUpdate() {
        try {
            mUIHandler?.removeCallbacks(mLoadDownloadsRunner)
            mUIHandler?.postDelayed(mLoadDownloadsRunner, 333)
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Both reloads are queued on every resume; each is still skipped while mPublicationsMap is
     * null.
     */
    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {
            postDownloadsUpdate()
            postBookmarksUpdate()
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Removing the observer before super.onDestroy stops the action manager from calling into this
     * fragment once it is destroyed.
     */
    override fun onDestroy() {
        try {
            val readerManager = ReaderManagerInstance.getInstance()

            if (readerManager != null) {
                val actionManager = readerManager.actionManager

                actionManager?.removeObserver(mActionListener)
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
        super.onDestroy()
    }

    /**
     * The runnable is held in a field because removeCallbacks matches by instance; a new lambda on
     * each post could never be cancelled.
     */
    protected open val mLoadBookmarksRunner = Runnable {
        try {
            loadBookmarks()
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    protected open val mLoadDownloadsRunner = Runnable {
        try {
            loadDownloads()
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_library
    }

    /**
     * A failure finding the downloads container skips the bookmarks lookup too, since both calls
     * share one try block.
     */
    override fun setupViews(rootView: View?) {
        try {
            setupDownloads(rootView)
            setupBookmarks(rootView)
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Attaching an adapter needs the container found in setupViews; if the container is still null
     * here, the adapter is created but not attached.
     */
    override fun setupComponents() {
        try {
            setupDownloadsAdapter()
            setupBookmarksAdapter()
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * The first listener opens the tapped edition; the second listener is empty.
     */
    protected open fun setupDownloadsAdapter() {
        try {
            mDownloadsAdapter = DownloadsAdapter(View.OnClickListener { v ->
                var readerEdition: ReaderEdition? = null
                try {
                    // The adapter stores the item's position as a view tag; a missing tag or one
                    // that is not an Int is ignored.
                    val position = v?.getTag(R.id.tag_metaPosition)

                    if (position is Int) {
                        if (mDownloadsAdapter != null) {
                            val readerEditions = mDownloadsAdapter!!.items

                            if (readerEditions != null) {
                                // A position outside the list throws, and the catch below reports
                                // it.
                                readerEdition = readerEditions[position]
                            }
                        }

                        if (readerEdition != null) {
                            val activity = activity

                            if (activity != null) {
                                if (mNewsstandManager != null) {
                                    mNewsstandManager!!.loadEdition(activity, readerEdition)
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.internalException = e
                    NewsstandManager.reportError(contentException)
                }
            }, View.OnClickListener { })

            if (mDownloadsAdapter != null) {
                mDownloadsAdapter!!.setDateFormats(getString(R.string.ps_dateFormat_downloads_input),
                        getString(R.string.ps_dateFormat_downloads_inputSecond),
                        getString(R.string.ps_dateFormat_downloads_output))
            }
            // The map may still be null at this point; loadDownloads assigns it again before every
            // load.
            if (mDownloadsAdapter != null) {
                // The downloads adapter gets the map here, at setupComponents time, and
                // loadDownloads passes it again, as for bookmarks.
                mDownloadsAdapter!!.mPublicationsMap = mPublicationsMap
            }

            // The assignment is posted to the container's queue and runs later, so mRecyclerView
            // is checked again inside the block.
            if (mDownloadsContainer != null) {
                mDownloadsContainer!!.post {
                    if (mDownloadsContainer?.mRecyclerView != null) {
                        mDownloadsContainer!!.mRecyclerView!!.adapter = mDownloadsAdapter
                    }
                }
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun setupBookmarksAdapter() {
        try {
            // Takes three callbacks: a tap opens the bookmarked page, the second listener is
            // empty, and the lambda shares a page.
            mBookmarksAdapter = BookmarksAdapter(View.OnClickListener { v ->
                var baseContent: BaseContent? = null

                try {
                    val position = v?.getTag(R.id.tag_metaPosition)

                    if (position is Int) {
                        if (mBookmarksAdapter != null) {
                            val items = mBookmarksAdapter!!.items

                            if (items != null) {
                                baseContent = items.get(position)
                            }
                        }

                        // Only a BaseReaderPage carries the editionGuid needed to look up its
                        // edition, and that lookup completes asynchronously.
                        if (baseContent is BaseReaderPage) {
                            val readerManager = ReaderManagerInstance.getInstance()

                            if (readerManager != null) {
                                val contentManager = readerManager.contentManager

                                contentManager?.getEdition(baseContent.editionGuid,
                                        object : IContentManager.IContentListener<PageCollection?> {
                                            override fun deliverContent(pageCollection: PageCollection?) {
                                                try {
                                                    // Only a ReaderEdition is opened; the bookmarked
                                                    // page is passed as the last argument, along with
                                                    // the edition.
                                                    if (pageCollection is ReaderEdition) {
                                                        val activity = activity

                                                        if (activity != null) {
                                                            if (mNewsstandManager != null) {
                                                                mNewsstandManager!!.loadEdition(activity, pageCollection, null, baseContent)
                                                            }
                                                        }
                                                    }
                                                } catch (e: Throwable) {
                                                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                                    contentException.internalException = e
                                                    NewsstandManager.reportError(contentException)
                                                }
                                            }

                                            // On this path a failure is only printed, while the
                                            // share path below reports it.
                                            override fun failed(contentException: ContentException?) {
                                                if (contentException != null) {
                                                    try {
                                                        contentException.printStackTrace()
                                                    } catch (e: Throwable) {
                                                        ReaderManager
                                                                .reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                                                    }
                                                }
                                            }
                                        })
                            }
                        }
                    }
                } catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.internalException = e
                    NewsstandManager.reportError(contentException)
                }
            }, View.OnClickListener { }, { baseContent: BaseContent? ->
            try {
                // Sharing also needs the edition, because the publication and display names come
                // from the fetched ReaderEdition rather than from the page.
                if (baseContent is BaseReaderPage) {
                    val sharingManager = ReaderManagerInstance.getInstance().sharingManager

                    // Sharing happens only when the sharing manager is a NewsstandSharingManager;
                    // with any other manager the callback does nothing.
                    if (sharingManager is NewsstandSharingManager) {
                        val activity = activity

                        if (activity != null) {
                            val readerManager = ReaderManagerInstance.getInstance()

                            if (readerManager != null) {
                                val contentManager = readerManager.contentManager

                                contentManager?.getEdition(baseContent.editionGuid, object : IContentManager.IContentListener<PageCollection?> {
                                    override fun deliverContent(pageCollection: PageCollection?) {
                                        try {
                                            if (pageCollection is ReaderEdition) {
                                                val editionGuid = baseContent?.editionGuid

                                                if (editionGuid != null) {
                                                    // The edition guid is read again from the page and
                                                    // checked for null before sharePage, which takes a
                                                    // non-null guid.
                                                    sharingManager.sharePage(activity,
                                                            baseContent, pageCollection.publicationName, editionGuid, pageCollection.displayName)
                                                }
                                            }
                                        } catch (e: Throwable) {
                                            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                            contentException.internalException = e
                                            NewsstandManager.reportError(contentException)
                                        }
                                    }

                                    override fun failed(contentException: ContentException?) {
                                        try {
                                            NewsstandManager.reportError(contentException)
                                        } catch (e: Throwable) {
                                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                contentException.internalException = e
                NewsstandManager.reportError(contentException)
            }
        })

            if (mBookmarksAdapter != null) {
                mBookmarksAdapter!!.setDateFormats(getString(R.string.ps_dateFormat_bookmarks_input),
                        getString(R.string.ps_dateFormat_bookmarks_inputSecond),
                        getString(R.string.ps_dateFormat_bookmarks_output))
            }

            if (mBookmarksAdapter != null) {
                // Set once at setup; the adapter applies it to the bookmark titles it shows.
                mBookmarksAdapter!!.mTitlePrefix = getString(R.string.ps_prefixes_library_page)
            }

            if (mBookmarksContainer != null) {
                // Posted like the downloads adapter; updateBookmarks assigns it again after each
                // load, which also covers a container found after this point.
                mBookmarksContainer!!.post {
                    if (mBookmarksContainer?.mRecyclerView != null) {
                        mBookmarksContainer!!.mRecyclerView!!.adapter = mBookmarksAdapter
                    }
                }
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * A null rootView or a missing view id leaves the field null, and loadDownloads then returns
     * without loading.
     */
    protected open fun setupDownloads(rootView: View?) {
            mDownloadsContainer = rootView?.findViewById(R.id.ps_library_downloadsContainer);
    }

    protected open fun setupBookmarks(rootView: View?) {
        mBookmarksContainer = rootView?.findViewById(R.id.ps_library_bookmarksContainer);
    }

    /**
     * Flow: refresh the adapter's map, fetch editions from the database asynchronously, then set
     * sorted items and post a redraw. A null or empty result sets an empty list, so deleting the
     * last download clears the view.
     */
    protected open fun loadDownloads() {
        try {
            if (mDownloadsContainer != null && mPublicationsMap != null) {
                if (mDownloadsAdapter != null) {
                    mDownloadsAdapter!!.mPublicationsMap = mPublicationsMap
                }

                val contentManager = ReaderManagerInstance.getInstance().contentManager

                contentManager?.getEditionListFromDb(true, object: IContentManager.IContentListListener<MutableList<out PageCollection>?> {
                    override fun deliverContent(pageCollectionList: MutableList<out PageCollection>?) {
                        try {
                            if (pageCollectionList != null && !pageCollectionList.isEmpty()) {
                                if (mDownloadsAdapter != null) {
                                    // If sorting fails, getSortedDownloadsList reports the error
                                    // and returns null, which is passed on as the items.
                                    mDownloadsAdapter!!.setItems(getSortedDownloadsList(pageCollectionList))
                                }
                            } else {
                                if (mDownloadsAdapter != null) {
                                    mDownloadsAdapter!!.setItems(ArrayList())
                                }
                            }
                            // notifyDataSetChanged is posted to the container so that it runs on
                            // the view's thread, whichever thread delivered the result.
                            if (mDownloadsContainer != null) {
                                mDownloadsContainer!!.post { if (mDownloadsAdapter != null) {
                                    mDownloadsAdapter!!.notifyDataSetChanged()
                                } }
                            }
                        } catch (e: Throwable) {
                            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            contentException.internalException = e
                            NewsstandManager.reportError(contentException)
                        }
                    }

                    override fun failed(contentException: ContentException?) {
                        NewsstandManager.reportError(contentException)
                    }
                })
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Keeps only ReaderEdition items and drops other PageCollection types, then orders them by
     * mSortOrder. It returns null only when an exception is caught.
     */
    protected fun getSortedDownloadsList(pageCollections: List<PageCollection>): List<ReaderEdition>? {
        try {
            val readerEditions = ArrayList<ReaderEdition>()

            for (e in pageCollections) {
                if (e is ReaderEdition) {
                    readerEditions.add(e)
                }
            }
            // Sorting happens in place on this copy, so the caller's list keeps its order.
            readerEditions.trimToSize()

            if (mSortOrder == SORTORDER.DATE) {
                // Newest first, editions without a date last
                if (readerEditions.size > 1) {
                    // Example: dates d1 < d2 plus one null date gives [d2, d1, null].
                    // Collections.sort is stable, so two null-dated editions keep their database
                    // order.
                    Collections.sort(readerEditions, object : Comparator<ReaderEdition?> {
                        override fun compare(o1: ReaderEdition?, o2: ReaderEdition?): Int {
                            val toReturn: Int

                            if (o1?.date == null) {
                                toReturn = if (o2?.date == null) {
                                    0
                                } else {
                                    1
                                }
                            } else if (o2?.date == null) {
                                toReturn = -1
                            } else {
                                // Negating the natural comparison reverses it: compare(d1, d2)
                                // with d1 < d2 becomes positive, so d1 sorts after d2.
                                toReturn = -o1?.date!!.compareTo(o2?.date!!)
                            }

                            return toReturn
                        }
                    })
                }
            } else if (mSortOrder == SORTORDER.DATE_ASC) {
                // Oldest first, editions without a date first
                if (readerEditions.size > 1) {
                    // Mirror of the DATE comparator. Example: dates d1 < d2 plus one null date
                    // gives [null, d1, d2].
                    Collections.sort(readerEditions, object : Comparator<ReaderEdition?> {
                        override fun compare(o1: ReaderEdition?, o2: ReaderEdition?): Int {
                            val toReturn: Int

                            if (o1?.date == null) {
                                toReturn = if (o2?.date == null) {
                                    0
                                } else {
                                    -1
                                }
                            } else if (o2?.date == null) {
                                toReturn = 1
                            } else {
                                toReturn = o1?.date!!.compareTo(o2?.date!!)
                            }

                            return toReturn
                        }
                    })
                }
            }

            return readerEditions
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }

        return null
    }

    /**
     * Two chained asynchronous lookups: all bookmarks first, then the editions for their guids.
     * The edition map is filled before the adapter receives the bookmark list.
     */
    protected open fun loadBookmarks() {
        try {
            if (mBookmarksContainer != null && mPublicationsMap != null) {
                if (mBookmarksAdapter != null) {
                    mBookmarksAdapter!!.mPublicationsMap = mPublicationsMap
                }

                val bookmarkManager = ReaderManagerInstance.getInstance().bookmarkManager
                bookmarkManager?.getAllBookmarks(object : IContentManager.IContentListListener<MutableList<out BaseReaderPage>?> {
                    override fun deliverContent(baseReaderPages: MutableList<out BaseReaderPage>?) {
                        try {
                            // Stays null when the bookmark list is null, and is passed on as null
                            // in that case.
                            var editionGuids: MutableList<String?>? = null

                            if (baseReaderPages != null) {
                                editionGuids = ArrayList<String?>()
                                for (baseReaderPage in baseReaderPages) {
                                    // Bookmarks without an editionGuid are skipped; a guid is
                                    // added once per bookmark, so repeats are kept.
                                    if (baseReaderPage.editionGuid != null) {
                                        editionGuids.add(baseReaderPage.editionGuid)
                                    }
                                }
                            }

                            ReaderManagerInstance.getInstance().getContentManager()
                                    .getEditionListFromDb(editionGuids, object : IContentManager.IContentListListener<MutableList<out PageCollection>?> {
                                        override fun deliverContent(pageCollectionList: MutableList<out PageCollection>?) {
                                            try {
                                                // Bookmarks are shown only when at least one edition
                                                // comes back; when none do, the list is emptied even
                                                // if bookmarks exist.
                                                if (pageCollectionList != null && !pageCollectionList.isEmpty()) {
                                                    for (pageCollection in pageCollectionList) {
                                                        if (mEditionMap != null) {
                                                            // A later PageCollection with the same editionGuid
                                                            // replaces the earlier entry.
                                                            mEditionMap!!.put(pageCollection.editionGuid, pageCollection)
                                                        }
                                                    }

                                                    updateBookmarks(baseReaderPages)
                                                } else {
                                                    updateBookmarks(ArrayList())
                                                }
                                            } catch (e: Throwable) {
                                                val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                                contentException.internalException = e
                                                ReaderManager.reportError(contentException)
                                            }
                                        }

                                        override fun failed(contentException: ContentException?) {
                                            NewsstandManager.reportError(contentException)
                                        }
                                    })
                        } catch (e: Throwable) {
                            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            contentException.internalException = e
                            NewsstandManager.reportError(contentException)
                        }
                    }

                    override fun failed(contentException: ContentException?) {
                        Log.e("javaClass", "Failed to get bookmarks")
                        NewsstandManager.reportError(contentException)
                    }
                })
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Gives the adapter the pages and the edition map, then assigns the adapter to the recycler
     * again instead of only notifying it. This rebuilds the views and also attaches the adapter if
     * the container was found after setup.
     */
    protected open fun updateBookmarks(baseReaderPages: MutableList<out BaseReaderPage>?) {
        try {
            if (mBookmarksAdapter != null) {
                // The cast is unchecked: generics are erased, so at runtime only the list itself
                // is checked, not its elements.
                mBookmarksAdapter!!.setItems(baseReaderPages as MutableList<BaseContent>?)
            }
            if (mBookmarksAdapter != null) {
                mBookmarksAdapter!!.mEditionMap = mEditionMap
            }
            if (mBookmarksContainer != null) {
                mBookmarksContainer!!.post {
                    if (mBookmarksContainer?.mRecyclerView != null) {
                        mBookmarksContainer!!.mRecyclerView!!.adapter = mBookmarksAdapter
                    }
                }
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * The map supplied here enables both loads. Both reloads are queued with the 333 ms delay, so
     * calls that arrive within that window cause a single load of each list.
     */
    open fun loadPublicationGroups(publications: HashMap<String, ReaderEdition>?) {
        try {
            mPublicationsMap = publications

            postBookmarksUpdate()
            postDownloadsUpdate()
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = e
            NewsstandManager.reportError(contentException)
        }
    }

    companion object {
        /**
         * Passed to every ContentException this class reports.
         */
        val TAG: String = "LibraryFragment"
    }

    /**
     * Used only by getSortedDownloadsList; bookmarks are never sorted here.
     */
    enum class SORTORDER {
        MOST_RECENT,
        DATE,
        DATE_ASC
    }
}

/*
 * Searches the pages of one edition for a typed query and shows the matches in a grid, with an
 * empty-state view when nothing is found. setupViews looks up the views, and setupComponents
 * builds the adapter, its tap and share callbacks, and the search listener, then wires the search
 * icon, close icon and keyboard action to doSearch. doSearch fetches and caches the edition on
 * first use, then calls itself again to run the search, whose results reach mSearchListener and
 * then loadSearchResults. A bookmark observer is registered in doPostOnCreate and removed in
 * onDestroy, and most steps catch Throwable and report it instead of letting it escape.
 */
package com.sollario.readerui.fragment

import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.reader_sdk.component.sharing.PSSharingManager
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.SearchAdapter
import com.sollario.readerui.component.sharing.NewsstandSharingManager

/**
 * Open, with protected open members, so subclasses can replace the layout, the visibility helpers
 * or the search flow.
 */
open class SearchFragment: BaseFragment() {
    companion object {
        val TAG: String = SearchFragment::class.java.simpleName
    }

    /**
     * Cached edition, null until the first doSearch fetches it; whether it is null decides if
     * doSearch fetches first or searches directly.
     */
    protected open var mEdition: PageCollection? = null
    /**
     * Set by the caller before searching; passed both to getEdition and to getSearchResults as the
     * search scope.
     */
    open var mEditionGuid: String? = null

    protected open var mSearchIcon: View? = null
    protected open var mSearchCloseIcon: View? = null
    protected open var mQueryText: EditText? = null
    protected open var mSearchResults: RecyclerView? = null
    protected open var mLoadingSpinner: ProgressBar? = null
    protected open var mNoResultsContainer: ViewGroup? = null
    /**
     * Built in setupComponents only when the results RecyclerView was found, so it stays null
     * otherwise and every use goes through a safe call.
     */
    protected open var mSearchAdapter: SearchAdapter? = null
    /**
     * Created alongside the adapter, so it is also null when the results view is missing.
     */
    protected open var mSearchListener: IContentManager.IContentListListener<List<SearchResult>>? = null
    protected open var mLayoutManager: RecyclerView.LayoutManager? = null
    /**
     * Column count read only by createLayoutManager, which runs once in setupComponents, so a
     * change must be made before then to take effect.
     */
    protected open var mSpanCount: Int = 2
    /**
     * Held in a field so that onDestroy can remove the same instance that doPostOnCreate added.
     */
    protected open var mActionListener: IActionListener? = null

    override fun getLayout(): Int {
        return R.layout.ps_fragment_search
    }

    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        try {
            // Acts only on BOOKMARK_ADDED actions whose PAGE_GUID param is a String, and redraws
            // the one row whose id matches so its bookmark state can refresh.
            mActionListener = IActionListener { action ->
                try {
                    if (action?.name != null && action.name == Action.ActionName.BOOKMARK_ADDED) {
                        //Check if content is in current list
                        if (action.params?.containsKey(Action.ActionParam.PAGE_GUID) == true) {
                            val id = action.params?.get(Action.ActionParam.PAGE_GUID)
                            if (id is String) {
                                // Gives -1 when there is no adapter, no items or no match; for
                                // example, items with ids [a, b, c] and a guid of b give 1, so
                                // only row 1 is rebound.
                                val idx = mSearchAdapter?.items?.indexOfFirst {
                                    (it?.id?.contentEquals(id) ?: false)
                                } ?: -1
                                if (idx != -1) {
                                    mSearchAdapter?.notifyItemChanged(idx)
                                }
                            }
                        }
                    }
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
                // The observer returns false for every action, whether or not it touched a row.
                false
            }
            // Paired with removeObserver in onDestroy; without that removal the observer would
            // keep referring to this fragment after it is destroyed.
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(mActionListener)
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    override fun onDestroy() {
        try {
            // Removed before super.onDestroy so the observer cannot fire into a fragment already
            // torn down by the base class.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(mActionListener)
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
        super.onDestroy()
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            // A null root leaves every view field null, and the later setup and helpers skip them
            // through safe calls.
            root?.let {
                mSearchIcon = it.findViewById(R.id.ps_search_icon)
                mSearchCloseIcon = it.findViewById(R.id.ps_search_closeIcon)
                mQueryText = it.findViewById(R.id.ps_search_queryText)
                mSearchResults = it.findViewById(R.id.ps_search_results)
                mLoadingSpinner = it.findViewById(R.id.ps_search_loadingSpinner)
                mNoResultsContainer = it.findViewById(R.id.ps_search_noResultsContainer)
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // Without a results view the adapter, listener and layout manager are never built, but
            // the icons and editor are still wired below.
            if (mSearchResults != null) {
                // The adapter takes three callbacks in order: item tap, a second view callback
                // that does nothing here, and share for a content item.
                mSearchAdapter = SearchAdapter (
                    { view ->
                        try {
                            // The row's position is read from a view tag; a missing tag gives -1
                            // and the tap is ignored.
                            val metaPosition = view.getTag(R.id.tag_metaPosition) as Int? ?: -1
                            if (metaPosition != -1) {
                                val item = mSearchAdapter?.items?.get(metaPosition) as SearchResult
                                val reader = ReaderManagerInstance.getInstance().reader
                                // If a reader is already open, it jumps to the page and finishes
                                // this activity to return to it; otherwise a reader is loaded and
                                // opened at that page.
                                if (reader != null) {
                                    reader.goToPage(item.pageNum)
                                    activity?.finish()
                                } else {
                                    val contentOptions = ContentOptions().apply {
                                        pageNum = item.pageNum
                                    }
                                    // Both outcomes hide the spinner; on failure the exception
                                    // also goes to onContentException so the base fragment can
                                    // react to it.
                                    ReaderManagerInstance.getInstance().loadReader(activity, item.id, contentOptions, object : ReaderLoadListener {
                                        override fun failed(ex: ContentException) {
                                            try {
                                                hideLoadingSpinner()
                                                onContentException(ex)
                                            } catch (e: Exception) {
                                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
                                            }
                                        }

                                        override fun loaded() {
                                            try {
                                                hideLoadingSpinner()
                                            } catch (e: Exception) {
                                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
                                            }
                                        }
                                    })
                                }
                            }
                        } catch (t: Throwable) {
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                        }
                    },
                    { view ->

                    },
                    { content ->
                        try {
                            // Sharing needs edition details, so the edition is fetched by the
                            // result's id, and nothing happens if the activity is gone when the
                            // share is tapped.
                            if (content is SearchResult) {
                                activity?.let { activity ->
                                    ReaderManagerInstance.getInstance()?.contentManager?.getEdition(content.id,
                                        object : IContentManager.IContentListener<PageCollection> {
                                            override fun failed(contentException: ContentException?) {
                                                ReaderManager.reportError(contentException)
                                            }

                                            override fun deliverContent(t: PageCollection?) {
                                                try {
                                                    // Only a ReaderEdition carries the publication name,
                                                    // edition guid and display name passed to sharePage;
                                                    // any other PageCollection is ignored.
                                                    if (t is ReaderEdition) {
                                                        // Only NewsstandSharingManager shares here;
                                                        // PSSharingManager and any other type fall through
                                                        // and do nothing.
                                                        when (val sharingOverrider =
                                                            ReaderManagerInstance.getInstance().sharingManager) {
                                                            is NewsstandSharingManager -> {
                                                                sharingOverrider.sharePage(activity, content, t.publicationName, t.editionGuid, t.displayName)
                                                            }
                                                            is PSSharingManager -> {
                                                            }
                                                        }
                                                    }
                                                } catch (t: Throwable) {
                                                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                                                }
                                            }

                                        })
                                }
                            }
                        } catch (t: Throwable) {
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                        }
                    }
                )
                // On failure the error is reported, then the spinner, results and empty state are
                // switched to show "no results"; on success the list goes to loadSearchResults.
                mSearchListener = object : IContentManager.IContentListListener<List<SearchResult>> {
                    override fun failed(exception: ContentException?) {
                        NewsstandManager.reportError(exception)
                        try {
                            hideLoadingSpinner()
                            hideResults()
                            showNoResults()
                        } catch (t: Throwable) {
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                        }
                    }

                    override fun deliverContent(t: List<SearchResult>?) {
                        try {
                            hideLoadingSpinner()
                            loadSearchResults(t)
                        } catch (t: Throwable) {
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                        }
                    }
                }

                // Prefix from a string resource, used by the adapter for result titles.
                mSearchAdapter?.mTitlePrefix = getString(R.string.ps_prefixes_search_page)
                // Built through the overridable createLayoutManager so subclasses can swap the
                // grid for another layout.
                mLayoutManager = createLayoutManager()
                mSearchResults?.layoutManager = mLayoutManager
                mSearchResults?.adapter = mSearchAdapter
            }

            mSearchIcon?.setOnClickListener {
                try {
                    doSearch()
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
            }

            mSearchCloseIcon?.setOnClickListener {
                try {
                    // Only the text is cleared; any results already shown stay visible until the
                    // next search.
                    mQueryText?.setText("")
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
            }

            // Only IME_NULL is handled, and only on ACTION_DOWN, so the key-up of the same press
            // does not run a second search; other IME actions are ignored.
            mQueryText?.setOnEditorActionListener { textView, action, keyEvent ->
                if (action == EditorInfo.IME_NULL) {
                    try {
                        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                            doSearch()
                        }
                    } catch (t: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                    }
                }
                // Returning false leaves the event unconsumed so the default editor handling still
                // runs.
                false
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    protected open fun showLoadingSpinner() {
        try {
            // Posting moves the visibility change onto the view's UI thread queue, so these
            // helpers can be called from content callbacks on any thread.
            mLoadingSpinner?.post {
                try {
                    mLoadingSpinner?.visibility = View.VISIBLE
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    protected open fun hideLoadingSpinner() {
        try {
            mLoadingSpinner?.post {
                try {
                    mLoadingSpinner?.visibility = View.GONE
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    protected open fun showResults() {
        try {
            mSearchResults?.post {
                try {
                    mSearchResults?.visibility = View.VISIBLE
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    protected open fun hideResults() {
        try {
            // The items are cleared at once, but notifyDataSetChanged runs later in the posted
            // block, so the list stays stale until that block runs.
            mSearchAdapter?.setItems(null)
            mSearchResults?.post {
                try {
                    mSearchAdapter?.notifyDataSetChanged()
                    mSearchResults?.visibility = View.GONE
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    protected open fun showNoResults() {
        try {
            mNoResultsContainer?.post {
                try {
                    mNoResultsContainer?.visibility = View.VISIBLE
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    protected open fun hideNoResults() {
        try {
            mNoResultsContainer?.post {
                try {
                    mNoResultsContainer?.visibility = View.GONE
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    protected open fun createLayoutManager(): RecyclerView.LayoutManager? {
        // Builds a grid with mSpanCount columns; the default of 2 lays out two results per row.
        return GridLayoutManager(activity, mSpanCount)
    }

    protected open fun loadSearchResults(searchResults: List<SearchResult>?) {
        try {
            // The test is true only for a non-null, non-empty list, so both null and empty lists
            // fall to the no-results branch.
            if (searchResults?.isEmpty() == false) {
                hideNoResults()
                showResults()
                mSearchAdapter?.setItems(searchResults)
                // The notify is posted through the base class's mUIHandler; if that handler is
                // null, the new items are set but the adapter is not notified.
                mUIHandler?.post {
                    try {
                        mSearchAdapter?.notifyDataSetChanged()
                    } catch (t: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                    }
                }
            } else {
                hideResults()
                showNoResults()
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    protected open fun doSearch() {
        try {
            val query = mQueryText?.text?.toString()
            // Null and "" are skipped, but a query of only spaces is not empty and is searched as
            // is.
            if (!TextUtils.isEmpty(query)) {
                (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.let { imm ->
                    imm.hideSoftInputFromWindow(mQueryText?.windowToken, 0)
                }
                // The earlier results and empty state are cleared and the spinner is shown first;
                // every later branch hides the spinner again.
                hideNoResults()
                hideResults()
                showLoadingSpinner()
                // Two-phase flow: the first call fetches and caches the edition, then calls
                // doSearch again, which now takes the else branch and re-reads the query from the
                // field.
                if (mEdition == null) {
                    ReaderManagerInstance.getInstance()?.contentManager?.getEdition(mEditionGuid, object :
                        IContentManager.IContentListener<PageCollection> {
                        override fun failed(contentException: ContentException?) {
                            NewsstandManager.reportError(contentException)
                            hideLoadingSpinner()
                            showNoResults()
                        }

                        override fun deliverContent(t: PageCollection?) {
                            try {
                                t?.let {
                                    mEdition = it
                                    // The publication id is handed to the adapter once the edition
                                    // is known.
                                    mSearchAdapter?.mPublicationGuid = it.publicationId
                                }
                                // A null edition ends with the no-results state instead of calling
                                // doSearch again, which would otherwise fetch again and again.
                                if (t != null) doSearch() else { hideLoadingSpinner(); showNoResults() }
                            } catch (t: Throwable) {
                                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                            }
                        }
                    })
                } else {
                    // The search is scoped by mEditionGuid rather than the cached edition, and
                    // results arrive at mSearchListener.
                    ReaderManagerInstance.getInstance().contentManager.getSearchResults(query, mEditionGuid, false, mSearchListener)
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }
}

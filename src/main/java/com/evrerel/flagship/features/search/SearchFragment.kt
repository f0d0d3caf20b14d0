/*
 * Shows paged search results for one query in a nested list, fetching each page through the host
 * activity's search manager. The host must provide a search manager (checked on attach) and an
 * image loader (cast when the view is created). The base URL and query come from createFragment or
 * the saved bundle. onViewCreated builds the adapter, wires clicks and dividers, and asks for the
 * first page, and the adapter's load-more callback asks for later ones. At most one search
 * subscription is held: each new request cancels the previous one, and onDestroyView cancels it
 * too.
 */
package com.evrerel.flagship.features.search

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.evrerel.flagship.content.search.SearchResult
import com.evrerel.flagship.content.search.SearchResultItem
import com.evrerel.flagship.features.nightmode.NightModeManager
import com.evrerel.view.nested.NestedAdapter
import com.evrerel.view.nested.NestedListView
import com.evrerel.view.nested.OnItemClickListener
import com.lorvalor.android.search.R
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Fragment that displays search results.
 */
class SearchFragment : Fragment() {

    /**
     * Set by createFragment or restored in onCreate; if neither has happened before onViewCreated,
     * reading them throws.
     */
    private lateinit var baseUrl: String
    private lateinit var query: String
    private lateinit var resultsAdapter: SearchAdapter
    private lateinit var loadingCurtain: View
    private lateinit var nightModeManager: NightModeManager

    /**
     * Passed to getUrl when a result is clicked; it is not written to the saved bundle, so after
     * recreation it stays null.
     */
    private var searchId: String? = null
    private var searchSubscription: Subscription? = null

    override fun onResume() {
        super.onResume()
        (requireActivity() as SearchManagerProvider).searchManager.onSearchResume()
    }

    override fun onAttach(context: Context) {
        // Fails at attach time because later code casts requireActivity() to this interface and
        // would otherwise fail mid-search.
        if (context !is SearchManagerProvider) {
            throw IllegalArgumentException("activity of type ${SearchManagerProvider::class.java.name}" +
                    " is expected")
        }

        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only keys present in the bundle overwrite the fields; a missing key leaves whatever
        // createFragment set.
        if (savedInstanceState != null) {
            savedInstanceState.getString(BASE_URL)?.let {
                baseUrl = it
            }
            savedInstanceState.getString(QUERY_STRING)?.let {
                query = it
            }
        }

        nightModeManager = NightModeManager(requireContext())
    }

    override fun onPause() {
        super.onPause()
        // A curtain still showing when the fragment pauses is hidden, so the list is not covered
        // when it resumes.
        if (loadingCurtain.visibility == View.VISIBLE) {
            loadingCurtain.visibility = View.GONE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both values are saved because createFragment sets them as plain fields, which are lost
        // when the fragment is recreated.
        outState.putString(BASE_URL, baseUrl)
        outState.putString(QUERY_STRING, query)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.activity_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val searchResultsList = view.findViewById<NestedListView>(R.id.search_results)
        loadingCurtain = view.findViewById(R.id.loading_curtain)
        resultsAdapter = SearchAdapter(
            context,
            (requireActivity() as ImageLoaderProvider).imageLoader
        )
        // If the layout has no results list, clicks, dividers and background are skipped, but the
        // first search below still runs.
        if (searchResultsList != null) {
            searchResultsList.setItemClickListener(object : OnItemClickListener {
                override fun onItemClick(parent: NestedListView, view: View, position: Int) {

                    val adapter = parent.adapter
                    if (adapter is NestedAdapter) {
                        // The position is resolved against the wrapped base adapter, and any row
                        // that is not a SearchResultItem becomes null here.
                        val item = adapter.baseAdapter?.getItem(position) as? SearchResultItem

                        // A null item, or one with no URL for the current searchId, shows a toast
                        // instead of being handed to the search manager.
                        if (item == null || TextUtils.isEmpty(
                                item.getUrl(searchId)
                            )
                        ) {
                            Toast.makeText(
                                activity,
                                "Something went wrong, please try later!",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            (requireActivity() as SearchManagerProvider).searchManager
                                .onItemClicked(
                                    requireActivity(),
                                    loadingCurtain,
                                    item
                                )
                        }
                    }
                }
            })
            searchResultsList.adapter = NestedAdapter(resultsAdapter)

            val dividerColor = ContextCompat.getColor(requireActivity(), R.color.search_divider_color)
            searchResultsList.addItemDecoration(DividerDecoration(dividerColor))
            // The night or day background is chosen once, when the view is created, and is not
            // updated afterwards.
            if (searchResultsList.parent != null && resources != null) {
                (searchResultsList.parent as ViewGroup).setBackgroundColor(
                    if (nightModeManager.immediateNightModeStatus)
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.search_background_black
                        )
                    else
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.search_section_front_background
                        )
                )
            }
        }

        // Each load-more page is capped at STEP; for example, a request at offset 40 for 100 items
        // becomes doSearch(40, 40).
        resultsAdapter.setLoadMore { offset, count ->
            doSearch(offset, Math.min(STEP, count))
        }

        doSearch(0L, STEP)
    }

    override fun onDestroyView() {
        // Cancelling here stops results from reaching the adapter after its views are gone.
        searchSubscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
            }
        }
        searchSubscription = null

        super.onDestroyView()
    }

    /**
     * A null query is ignored; otherwise old results are cleared and paging restarts at offset 0.
     */
    fun newQuery(queryStr: String?) {
        if (queryStr != null) {
            query = queryStr
            resultsAdapter.clear()
            doSearch(0L, STEP)
        }
    }

    val queryString: CharSequence
        get() = query

    private fun doSearch(offset: Long, count: Int) {
        // An empty query shows the no-results message without calling the manager; if the fragment
        // has no context, the message passed is null.
        if (TextUtils.isEmpty(query)) {
            resultsAdapter.onError(context?.resources?.getString(R.string.search_no_results_msg))
            return
        }

        // Cancels the earlier request so a late page from an old query or offset cannot land after
        // this one.
        searchSubscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
            }
        }

        val searchManager = (requireActivity() as SearchManagerProvider).searchManager
        // take(1) uses only the first result the manager emits and then completes, and map drops
        // null entries from items while leaving a null list as null.
        searchSubscription = searchManager.doSearch(baseUrl, query, offset, count)
            .take(1).map {
                it.copy(items = it.items?.filterNotNull())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<SearchResult>() {
                override fun onNext(t: SearchResult) {
                    resultsAdapter.updateData(t)
                }

                override fun onError(e: Throwable) {
                    Log.e(DTAG, "unable to get search results for query: \"$query\"", e)
                    resultsAdapter.onError(resources.getString(R.string.search_network_error_msg))
                }

                override fun onCompleted() {
                    Log.d(DTAG, "search done: \"$query\"")

                    resultsAdapter.onComplete()
                }
            })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every row so it picks up resources for the new configuration.
        resultsAdapter.notifyDataSetChanged()
    }

    companion object {

        const val SEARCH = "Search"
        private const val DTAG = "SearchFragment"
        @JvmField
        val FRAGMENT_TAG = SearchFragment::class.java.name + ".fragmentTag"

        /**
         * Page size for the first request, for each new query, and as the cap for load-more
         * requests.
         */
        private const val STEP = 40
        private const val BASE_URL = "BaseUrl"
        private const val QUERY_STRING = "QueryString"

        /**
         * Fields are set directly on the new instance rather than passed as arguments, so they
         * survive recreation only through onSaveInstanceState.
         */
        @JvmStatic
        fun createFragment(
            url: String,
            query: String,
            searchId: String?
        ): SearchFragment {
            val fragment = SearchFragment()
            fragment.baseUrl = url
            fragment.query = query
            fragment.searchId = searchId
            return fragment
        }
    }
}

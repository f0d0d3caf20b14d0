/*
 * Contract the search screen expects from its host: run a paged query as an observable of results,
 * act on a clicked result with a loading curtain, and react when the screen resumes.
 */
package com.evrerel.flagship.features.search

import android.app.Activity
import android.view.View

import com.evrerel.flagship.content.search.SearchResult
import com.evrerel.flagship.content.search.SearchResultItem

import rx.Observable

interface SearchManager {

    fun doSearch(url: String, queryStr: String, start: Long, count: Int): Observable<SearchResult>

    fun onItemClicked(activity: Activity, loadingCurtain: View, item: SearchResultItem)

    fun onSearchResume()
}

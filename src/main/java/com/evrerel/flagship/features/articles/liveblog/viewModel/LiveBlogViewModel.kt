/*
 * Holds the state of an open live blog and drives its periodic refresh. Setters store the polling
 * interval, the polling switch and the current article. launchUpdateLiveBlogContentFlow then
 * collects a timer flow on viewModelScope. On each tick it posts (true, url) to
 * canGetArticleDataLD when polling is on, updates are enabled and that url is still the opened
 * article.
 */
package com.evrerel.flagship.features.articles.liveblog.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class LiveBlogViewModel : ViewModel() {
    private var isRealTimePollingEnable: Boolean = false
    /**
     * Held in milliseconds. -1 means unset, and then the polling flow ends without emitting.
     */
    private var REAL_TIME_POLLING_TIME: Long = -1L
    private var liveBlogRendered: LiveBlogModel? = null
    private var sectionArticleUrls: List<String> = emptyList()
    private var articleItems: List<Any> = emptyList()

    var liveBlogRenderedJson: String = ""
    internal var canUpdateLiveBlogData: Boolean = false
    var currentArticleOpenedUrl: String = ""
    private var currentArticlePosition: Int = -1
    internal val _canGetArticleDataLD = MutableLiveData<Pair<Boolean, String>>()
    var canGetArticleDataLD: LiveData<Pair<Boolean, String>> = _canGetArticleDataLD

    fun setIsRealTimePollingEnabled(isEnabled: Boolean) {
        isRealTimePollingEnable = isEnabled
    }

    fun setRealTimePollingTime(timeInSecond: Int) {
        // Converts seconds to milliseconds, so 30 gives 30000. The product is computed as an Int
        // before widening to Long.
        REAL_TIME_POLLING_TIME = (timeInSecond * 1000).toLong()
    }

    fun setCurrentArticlePosition(position: Int) {
        currentArticlePosition = position
    }

    fun setLiveBlogRendered(renderedLiveBlog: LiveBlogModel) {
        liveBlogRendered = renderedLiveBlog
        liveBlogRenderedJson = convertLiveBlogModelToJson(renderedLiveBlog)
    }

    fun getLiveBlogRendered(): LiveBlogModel? {
        return liveBlogRendered
    }

    fun setSectionArticleUrls(articleUrls: List<String>) {
        // A list that differs from the stored one first clears the stored article items. An equal
        // list changes nothing, and the first list is stored as is.
        if (sectionArticleUrls.isNotEmpty()) {
            if (sectionArticleUrls != articleUrls) {
                resetArticleRelatedInfo()
                sectionArticleUrls = articleUrls
            }
        } else {
            sectionArticleUrls = articleUrls
        }
    }

    private fun resetArticleRelatedInfo() {
        sectionArticleUrls = emptyList()
        articleItems = emptyList()
    }

    private fun convertLiveBlogModelToJson(liveBlog: LiveBlogModel): String {
        return Gson().toJson(liveBlog)
    }

    // Emits the polling flag at each interval; emits nothing while no interval is set.
    private val updateLiveBlogFlow: Flow<Boolean> = flow {
        // This unset check runs only when collection starts, so the interval must be set before
        // launching.
        if (REAL_TIME_POLLING_TIME <= -1L) return@flow
        // Waits one full interval before the first emit, so with 30 seconds the checks come at
        // 30s, 60s, and so on.
        delay(REAL_TIME_POLLING_TIME)

        while (true) {
            emit(isRealTimePollingEnable)
            delay(REAL_TIME_POLLING_TIME)
        }
    }.flowOn(Dispatchers.IO)

    fun launchUpdateLiveBlogContentFlow(articleUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                updateLiveBlogFlow.onEach {
                    // All three conditions are read at tick time. A collector launched for an
                    // older url keeps ticking but posts nothing once another article is opened.
                    if (it && canUpdateLiveBlogData && articleUrl == currentArticleOpenedUrl) {
                        // Uses postValue because this runs on an IO thread, not the main thread.
                        _canGetArticleDataLD.postValue(Pair(true, articleUrl))
                    }
                }.catch {
                    // Logs errors thrown upstream; collection then ends without rethrowing.
                    Log.e("updateLiveBlogFlowError", it.stackTraceToString())
                }.collect()
            } catch (e: Exception) {
                Log.e("updateLiveBlogObserverException", e.stackTraceToString())
            }
        }
    }

    fun enableLiveBlogUpdate() {
        canUpdateLiveBlogData = true
    }

    fun disableLiveBlogUpdate() {
        canUpdateLiveBlogData = false
    }


}

/*
 * Keeps one WebView per embed in an item list, indexed to match that list so a caller can fetch
 * the view for a row position. Positions that are not embeds hold null. The pool is filled only on
 * the first getWebView call, and later calls index that same list whatever items they pass.
 * recycleWebView resets a view's page and stored data but leaves the view in the pool.
 */
package com.evrerel.flagship.features.articles

import android.content.Context
import android.webkit.WebView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evrerel.flagship.features.articles.models.EmbedModel

class WebViewPool(private val context: Context) {
    private val webViewsList = mutableListOf<WebView?>()
    
    fun getWebView(position: Int, items: List<Any>): WebView? {
        if (webViewsList.isEmpty()) {
            createWebViews(items)
        }
        return webViewsList[position]
    }
    
    private fun createWebViews(items: List<Any>) {
        items.forEach { item ->
            if (item is EmbedModel) {
                val webView = createNewWebView()
                webView.apply {
                    // The embed content is only stored in the tag; nothing in this class loads it.
                    tag = item.content
                }
                webViewsList.add(webView)
            } else {
                webViewsList.add(null)
            }
        }
    }
    
    fun recycleWebView(webView: WebView) {
        webView.apply {
            stopLoading()
            loadUrl("about:blank")
            clearHistory()
            // Passing true also clears the cache files on disk.
            clearCache(true)
            clearFormData()
        }
    }
    
    private fun createNewWebView(): WebView {
        return WebView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            ).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }
}

/*
 * Swaps the embeds in an article's html for numbered buttons and keeps their html per page id.
 * getEmbedData turns a number the page passes back into that html for showEmbedDialog. A page's
 * embeds can be found only after processEmbedsForMultiColumn has run for it, and a later run for
 * the same page replaces them.
 */
package com.sollario.timessdk.ui.component.embedding

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import java.util.concurrent.ConcurrentHashMap

/**
 * Embeds (iframes, scripts with their blockquotes) can't be laid out inside the columns of a
 * multi-column article, so each one is swapped for a button that calls
 * AndroidInterface.openEmbed(index); the embed's html is kept per page and shown in a dialog.
 */
class TemplateEmbedHandler {

    data class EmbedData(val index: Int, val pageId: String, val html: String)

    private val mEmbeds = ConcurrentHashMap<String, MutableList<EmbedData>>()

    fun processEmbedsForMultiColumn(htmlContent: String, isMultiColumn: Boolean, buttonText: String, pageId: String): String {
        if (!isMultiColumn) return htmlContent
        val embeds = ArrayList<EmbedData>()
        /**
         * Numbers follow document order from 0: two iframes become openEmbed(0) and openEmbed(1),
         * and the page's stored count is then 2.
         */
        val result = EMBED_PATTERN.replace(htmlContent) { match ->
            val index = embeds.size
            embeds.add(EmbedData(index, pageId, match.value))
            "<button class='embed-button' onclick='AndroidInterface.openEmbed($index)'>$buttonText</button>"
        }
        if (embeds.isEmpty()) mEmbeds.remove(pageId) else mEmbeds[pageId] = embeds
        return result
    }

    fun getEmbedData(embedIndex: Int, pageId: String): EmbedData? {
        return mEmbeds[pageId]?.getOrNull(embedIndex)
    }

    fun getStoredEmbedCount(pageId: String): Int {
        return mEmbeds[pageId]?.size ?: 0
    }

    fun showEmbedDialog(context: Context, embedData: EmbedData, onDismiss: (() -> Unit)? = null) {
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.loadDataWithBaseURL("https://localhost/", "<html><body>${embedData.html}</body></html>", "text/html", "UTF-8", null)
        val dialog = Dialog(context)
        dialog.setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        dialog.setCanceledOnTouchOutside(true)
        // However the dialog closes, including a tap outside, the WebView is destroyed before
        // onDismiss is called.
        dialog.setOnDismissListener {
            webView.destroy()
            onDismiss?.invoke()
        }
        dialog.show()
    }

    fun clearEmbeds(pageId: String) {
        mEmbeds.remove(pageId)
    }

    fun clearAllEmbeds() {
        mEmbeds.clear()
    }

    companion object {
        /**
         * Lazy matches end each embed at its first closing tag; a blockquote embed also takes in a
         * script block right after it, so one button replaces both.
         */
        private val EMBED_PATTERN = Regex(
            "<iframe[\\s\\S]*?</iframe>|<blockquote[^>]*class=['\"][^'\"]*(twitter|instagram|tiktok)[\\s\\S]*?</blockquote>(\\s*<script[\\s\\S]*?</script>)?",
            RegexOption.IGNORE_CASE
        )
    }
}

/*
 * Supplies the nested list inside a live-blog entry and turns each content item into a text,
 * full-width media, playable media or web embed row. getItemViewType classifies an item and
 * returns its ViewType ordinal, which onCreateViewHolder maps back to a layout and holder class;
 * unknown kinds reuse the text layout. Text rows get HTML content converted to a trimmed Spanned,
 * with emoji image tags turned into characters. Embed rows draw WebViews from a pool owned by the
 * adapter and hand them back when recycled, while playable media rows are reset both before
 * binding and on recycling.
 */
package com.evrerel.flagship.features.articles.liveblog.recycler

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.ArticleModelItem
import com.evrerel.flagship.features.articles.WebViewPool
import com.evrerel.flagship.features.articles.models.BylineModel
import com.evrerel.flagship.features.articles.models.EmbedModel
import com.evrerel.flagship.features.articles.models.GalleryTitleModel
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.models.PlayableMediaItem
import com.evrerel.flagship.features.articles.models.PullQuoteItem
import com.evrerel.flagship.features.articles.models.QuoteItem
import com.evrerel.flagship.features.articles.models.TextItem
import com.evrerel.flagship.features.articles.models.TitleModel
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.evrerel.flagship.features.articles.recycler.holders.FullWidthMediaViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.PlayableMediaViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.TextContentViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.WebContentViewHolder
import com.lorvalor.android.articles.R
import kotlin.text.Regex

class LiveBlogPostItemsRecyclerAdapter(
    private val items: List<ArticleModelItem>,
    view: View,
    val helper: RecyclerAdapterHelper
) : RecyclerView.Adapter<ArticleContentViewHolder>() {

    enum class ViewType {
        VIEW_TYPE_EMBED,
        VIEW_TYPE_TEXT,
        VIEW_TYPE_MEDIA_FULL_WIDTH,
        VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT,
        VIEW_TYPE_UNKNOWN
    }

    val context: Context = view.context

    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The pool belongs to this adapter, and LiveBlogContentViewHolder builds a new adapter on each
     * bind, so each entry's list gets its own pool.
     */
    val webViewPool = WebViewPool(view.context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleContentViewHolder {
        // viewType is the ordinal returned by getItemViewType, so indexing entries maps it
        // straight back to the enum constant.
        return when (ViewType.entries[viewType]) {

            ViewType.VIEW_TYPE_TEXT -> {
                val view = inflater.inflate(R.layout.fragment_article_text, parent, false)
                TextContentViewHolder(view)
            }

            ViewType.VIEW_TYPE_MEDIA_FULL_WIDTH -> {
                val view =
                    inflater.inflate(R.layout.fragment_article_full_width_media, parent, false)
                FullWidthMediaViewHolder(view)
            }

            ViewType.VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT -> {
                val view = inflater.inflate(
                    R.layout.fragment_article_full_width_video_tumbnail,
                    parent,
                    false
                )
                PlayableMediaViewHolder(view)
            }

            ViewType.VIEW_TYPE_EMBED -> {
                val view = inflater.inflate(R.layout.web_view_item, parent, false)
                WebContentViewHolder(view)
            }

            ViewType.VIEW_TYPE_UNKNOWN -> {
                val view = inflater.inflate(R.layout.fragment_article_text, parent, false)
                TextContentViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: ArticleContentViewHolder, position: Int) {
        when (holder) {
            is PlayableMediaViewHolder -> {
                // Clearing state first keeps playback state left by an earlier item off this
                // reused holder.
                holder.resetPlayableMediaState(helper)
                holder.bind(getItem(position), position, helper)
            }

            is WebContentViewHolder -> {
                val webView = webViewPool.getWebView(position, items)
                // When the pool returns no WebView, the holder is left unbound and keeps whatever
                // it showed before.
                if (webView != null) {
                    holder.bind(getItem(position), position, helper, webView)
                }
            }

            is TextContentViewHolder -> {
                // Only these content-bearing types yield text; any other item renders as an empty
                // string.
                val item = when (val currentItem = getItem(position)) {
                    is TextItem -> currentItem.content
                    is PullQuoteItem -> currentItem.content
                    is QuoteItem -> currentItem.content
                    is BylineModel -> currentItem.content
                    is GalleryTitleModel -> currentItem.content
                    is TitleModel -> currentItem.content
                    else -> ""
                }.let {
                    // The separator flags end div, heading and list item boundaries with a single
                    // line break under compact mode. The trim afterwards drops leading and
                    // trailing whitespace, such as the newline left after a final block.
                    val spanned = Html.fromHtml(
                        it.replaceEmojiTags(),
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                            Html.FROM_HTML_MODE_COMPACT
                    )
                    spanned.trim()
                }
                holder.bind(item, position, helper)
            }

            else -> {
                holder.bind(getItem(position), position, helper)
            }
        }
    }

    private fun String.replaceEmojiTags(): String {
        // Rewrites an emoji image tag as a hex character reference. A src ending in
        // ".../72x72/1f600.png" becomes " &#x1f600", so Html renders the glyph rather than loading
        // an image.
        val regex = Regex("<img[^>]+?src=[\"'][^\"'>]*?//s\\.w\\.org/images/core/emoji/72x72/([0-9a-f]+)\\.png[^>]*?>")
        return regex.replace(this) { matchResult ->
            val hexValue = matchResult.groupValues[1]
            " &#x$hexValue"
        }.trim()
    }

    private fun getItem(position: Int): ArticleModelItem {
        return items[position]
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return getViewType(item).ordinal
    }

    override fun onViewRecycled(holder: ArticleContentViewHolder) {
        super.onViewRecycled(holder)

        if (holder is WebContentViewHolder) {
            // Returning the WebView lets webViewPool.getWebView hand it to another embed row.
            webViewPool.recycleWebView(holder.webView)
        }

        if (holder is PlayableMediaViewHolder) {
            holder.unbind()
            holder.resetPlayableMediaState(helper)
        }
    }

    private fun getViewType(item: Any): ViewType {
        return when {
            // Order matters: PlayableMediaItem is tested before MediaItem, so an item that is both
            // gets the playable layout.
            item is PlayableMediaItem -> ViewType.VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT

            item is MediaItem -> ViewType.VIEW_TYPE_MEDIA_FULL_WIDTH

            item is CharSequence -> ViewType.VIEW_TYPE_TEXT

            item is EmbedModel -> ViewType.VIEW_TYPE_EMBED

            else -> ViewType.VIEW_TYPE_UNKNOWN
        }
    }
}

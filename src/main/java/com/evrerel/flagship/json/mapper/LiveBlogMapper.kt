/*
 * Converts a LiveBlogItem into a LiveBlogModel by sending each item of each entry to the mapper
 * for its class. The NativeContent is passed only to title mapping, the URL resolver only to image
 * and gallery mapping, and the video ad URL only to video mapping. Items of any other class map to
 * null and are dropped, so an entry can end up with fewer items than its source, while entry order
 * and item order are kept.
 */
package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.ArticleModelItem
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogEntryModel
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel
import com.evrerel.flagship.json.BylineItem
import com.evrerel.flagship.json.DateItem
import com.evrerel.flagship.json.EmbedItem
import com.evrerel.flagship.json.GalleryItem
import com.evrerel.flagship.json.GenericImage
import com.evrerel.flagship.json.InstagramItem
import com.evrerel.flagship.json.KickerItem
import com.evrerel.flagship.json.ListItem
import com.evrerel.flagship.json.LiveBlogItem
import com.evrerel.flagship.json.NativeContent
import com.evrerel.flagship.json.PullQuote
import com.evrerel.flagship.json.Quote
import com.evrerel.flagship.json.SanatizedHtmlItem
import com.evrerel.flagship.json.TableItem
import com.evrerel.flagship.json.TitleItem
import com.evrerel.flagship.json.TweetItem
import com.evrerel.flagship.json.VideoItem

/**
 * This mapper deals with mapping a LiveBlogItem to an internal model
 *
 */
object LiveBlogMapper {

    @JvmStatic
    fun getLiveBlog(entity: LiveBlogItem, nativeContent: NativeContent, imageUrlResolver: UrlResolver, videoAdUrl: String?): LiveBlogModel {
        val liveBlog = LiveBlogModel()
        liveBlog.type = entity.type
        liveBlog.platforms = entity.platforms
        liveBlog.entries = ArrayList()
        val entries = ArrayList<LiveBlogEntryModel>()
        for (liveBlogEntry in entity.entries) {
            val items = ArrayList<ArticleModelItem?>()
            for (item in liveBlogEntry.items) {
                // The branches are checked in order and the first type match wins, and an item
                // matching none yields null.
                val modelItem: ArticleModelItem? = when (item) {
                    is EmbedItem -> EmbedMapper.getEmbed(item)
                    is TableItem -> TableMapper.getTable(item)
                    is TitleItem -> TextMapper.getTitleModel(item, nativeContent)
                    is BylineItem -> BylineMapper.getByline(item)
                    is DateItem -> DateMapper.getDate(item)
                    is KickerItem -> TextMapper.getKickerModel(item)
                    is SanatizedHtmlItem -> TextMapper.getText(item)
                    is ListItem -> TextMapper.getTextList(item)
                    is GenericImage -> MediaMapper.getMediaItem(item, imageUrlResolver)
                    is VideoItem -> {
                        // Videos go through the shared playable-media mapper with their own
                        // padding and the fixed media type "video", and videoAdUrl may be null.
                        ArticleMapper.getPlayableMediaContentItem(
                                item, item.bottomPadding,
                                item.topPadding,
                                "video",
                                videoAdUrl)
                    }
                    is GalleryItem -> ArticleMapper.getGalleryModel(item, imageUrlResolver)
                    is InstagramItem -> MediaMapper.getInstagramItem(item)
                    is TweetItem -> MediaMapper.getTweetItem(item)
                    is PullQuote -> PullQuoteMapper.getPullQuote(item)
                    is Quote -> QuoteMapper.getQuote(item)
                    else -> null
                }

                // Nulls are kept for now and removed when the entry model is built.
                items.add(modelItem)
            }

            // An entry with items [title, unrecognised, image] ends up with two model items, while
            // author, timestamps and entry id are copied unchanged.
            val liveBlogEntryModel = LiveBlogEntryModel(liveBlogEntry.author, items.filterNotNull(),
                    liveBlogEntry.lastUpdateTimestamp, liveBlogEntry.publishedTimestamp, liveBlogEntry.entryID)
            entries.add(liveBlogEntryModel)
        }
        // Type and platforms come straight from the source item, and a source with no entries
        // gives an empty entry list.
        return LiveBlogModel(entries, entity.type, entity.platforms)
    }
}

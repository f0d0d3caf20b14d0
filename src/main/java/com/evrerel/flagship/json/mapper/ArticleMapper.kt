/*
 * Turns a parsed NativeContent into an ArticleModel. getArticle copies the header fields and fills
 * items and images through getItems and getImages. getItems hands each content item to a
 * type-specific mapper object. Galleries and videos go through the public getGalleryModel and
 * getPlayableMediaContentItem instead. Images come from the content's images array when it is
 * present; otherwise they come from its items.
 */
package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.ArticleModelItem
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.models.AttachedImageItem
import com.evrerel.flagship.features.articles.models.InlinePlayableMediaContentItem
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.json.BylineItem
import com.evrerel.flagship.json.DateItem
import com.evrerel.flagship.json.EmbedItem
import com.evrerel.flagship.json.GalleryItem
import com.evrerel.flagship.json.GenericImage
import com.evrerel.flagship.json.ImageItem
import com.evrerel.flagship.json.InstagramItem
import com.evrerel.flagship.json.Item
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

object ArticleMapper {

    /**
     * JvmOverloads gives Java callers a two-argument form in which videoAdUrl is null.
     */
    @JvmStatic
    @JvmOverloads
    fun getArticle(
        nativeContent: NativeContent,
        imageUrlResolver: UrlResolver,
        videoAdUrl: String? = null
    ): ArticleModel {
        val articleModel = ArticleModel().apply {
            lmt = nativeContent.lmt
            title = nativeContent.title
            adKey = nativeContent.adKey
            // The model keeps a reference to the input content itself.
            source = nativeContent
            id = nativeContent.id

            items = ArticleMapper.getItems(
                nativeContent = nativeContent,
                imageUrlResolver = imageUrlResolver,
                    videoAdUrl = videoAdUrl
            )
            images = ArticleMapper.getImages(nativeContent)
            accessLevel = nativeContent.accessLevel
            sourceid = nativeContent.sourceid
            sourceSection = nativeContent.sourceSection
            contenturl = nativeContent.contentUrl

        }

        return articleModel
    }

    /**
     * Priority: a non-null images array always wins, even when it is empty. Next, content of type
     * "gallery" takes every ImageItem among its items. Any other content takes images only when
     * its first item is a GalleryItem. For example, a story whose items start with a TitleItem
     * gets no images, even if a GalleryItem follows.
     */
    private fun getImages(nativeContent: NativeContent): List<AttachedImageItem> {
        val nativeImages = nativeContent.images
        if (nativeImages != null) {
            // The non-null assertion throws if the array holds a null entry.
            return nativeImages.map { MediaMapper.getAttachedItem(it!!) }
        }

        val items = nativeContent.items
                ?.takeIf { it.isNotEmpty() }
                ?: return emptyList()

        // The match ignores case, so "Gallery" also counts.
        return if (nativeContent.type.equals("gallery", ignoreCase = true)) {
            mapImagesFromItems(items)
        } else {
            val firstItem = items[0]
            when (firstItem) {
                is GalleryItem -> mapImagesFromGalleryItem(firstItem)
                else -> emptyList()
            }
        }
    }

    private fun getItems(nativeContent: NativeContent, imageUrlResolver: UrlResolver,
                         videoAdUrl: String?): List<ArticleModelItem> {
        val contentItems = nativeContent.items ?: return emptyList()
        return contentItems
                .map {
                    // Branches are tested in order, so an item that fits several types takes the
                    // first one. Unlisted types give null, and filterNotNull drops them, so the
                    // result can be shorter than the input items.
                    return@map when (it) {
                        is LiveBlogItem -> LiveBlogMapper.getLiveBlog(it, nativeContent, imageUrlResolver, videoAdUrl)
                        is EmbedItem -> EmbedMapper.getEmbed(it)
                        is TableItem -> TableMapper.getTable(it)
                        is TitleItem -> TextMapper.getTitleModel(it, nativeContent)
                        is BylineItem -> BylineMapper.getByline(it)
                        is DateItem -> DateMapper.getDate(it)
                        is KickerItem -> TextMapper.getKickerModel(it)
                        is SanatizedHtmlItem -> TextMapper.getText(it)
                        is ListItem -> TextMapper.getTextList(it)
                        is GenericImage -> MediaMapper.getMediaItem(it, imageUrlResolver)
                        is VideoItem -> getPlayableMediaContentItem(it, it.bottomPadding,
                            it.topPadding, "video", videoAdUrl)
                        is GalleryItem -> getGalleryModel(it, imageUrlResolver)
                        is InstagramItem -> MediaMapper.getInstagramItem(it)
                        is TweetItem -> MediaMapper.getTweetItem(it)
                        is PullQuote -> PullQuoteMapper.getPullQuote(it)
                        is Quote -> QuoteMapper.getQuote(it)
                        else -> null
                    }
                }
                .filterNotNull()
    }

    /**
     * A null or empty gallery returns null, which getItems drops. One image becomes a plain media
     * item, while two or more become a gallery item.
     */
    fun getGalleryModel(galleryItem: GalleryItem?, imageUrlResolver: UrlResolver): MediaItem? {
        if (galleryItem != null && galleryItem.images.isNotEmpty()) {
            return if (galleryItem.images.size == 1) { // Show single image if images contains single element.
                // The cast throws if the single image is not a GenericImage.
                MediaMapper.getMediaItem(galleryItem.images[0] as GenericImage, imageUrlResolver)
            } else {
                MediaMapper.getGalleryItem(galleryItem, imageUrlResolver)
            }
        }
        return null
    }

    fun getPlayableMediaContentItem(item: VideoItem, paddingBottom: Int?, paddingTop: Int?,
                                    type: String, videoAdUrl: String?): ArticleModelItem {
        // The host is compared to "POSTTV" ignoring case. A null host fails the check and falls to
        // the plain playable item, and only the POSTTV branch uses videoAdUrl and the paddings.
        return if (item.host?.equals(
                        "POSTTV",
                        ignoreCase = true
                ) == true
        ) {
            val videoContent = MediaMapper.getVideoData(item, videoAdUrl)
            InlinePlayableMediaContentItem(videoContent, paddingBottom, paddingTop)
        } else {
            MediaMapper.getPlayableMediaItem(item)
        }
    }

    /**
     * Items that are not ImageItem instances are skipped.
     */
    private fun mapImagesFromItems(items: Array<Item>): List<AttachedImageItem> {
        return items.filterIsInstance<ImageItem>().map { item -> MediaMapper.getAttachedItem(item) }
    }

    /**
     * Null entries in the gallery's image list are skipped.
     */
    private fun mapImagesFromGalleryItem(galleryItem: GalleryItem): List<AttachedImageItem> {
        return galleryItem.images
                .filterNotNull()
                .map { image -> MediaMapper.getAttachedItem(image) }
    }
}

/*
 * Turns parsed JSON article entities (plain, attached and gallery images, videos, Instagram posts
 * and tweets) into display model items. Each public function builds a new model and copies fields
 * across. Along the way it turns HTML text into plain text with Html.fromHtml, decodes entities
 * with StringEscapeUtils.unescapeHtml4, maps width factor strings to ints with getWidthFactor, and
 * maps placements with Utils.floatPositionToIntValue. Video entities are first turned into a
 * VideoData by one of the getVideoData overloads, and its fields are then copied onto the playable
 * item. The object keeps no state apart from its constant, so the functions can be called in any
 * order.
 */
package com.evrerel.flagship.json.mapper

import android.text.Html
import android.text.TextUtils

import com.evrerel.flagship.features.articles.Utils
import com.evrerel.flagship.features.articles.models.AttachedImageItem
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryChildItem
import com.evrerel.flagship.features.articles.models.GalleryParentItem
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.models.PlayableMediaItem
import com.evrerel.flagship.features.articles.models.TwitterItem
import com.evrerel.flagship.features.articles.models.VideoData
import com.evrerel.flagship.json.AttachedImage
import com.evrerel.flagship.json.Content
import com.evrerel.flagship.json.GalleryItem
import com.evrerel.flagship.json.GenericImage
import com.evrerel.flagship.json.ImageItem
import com.evrerel.flagship.json.InstagramItem
import com.evrerel.flagship.json.TweetItem
import com.evrerel.flagship.json.VideoItem

import org.apache.commons.text.StringEscapeUtils

/**
 * Media Mapper class
 */
object MediaMapper {

    /**
     * Compared ignoring case. Both getWidthFactor and extractVideoContentItem turn a match into
     * width factor 1.
     */
    private val FULL_BLEED = "full-bleed"

    /**
     * Convert generic image to media item
     *
     * @param entity Generic image
     * @param imageUrlResolver UrlResolver to resolve the images if required
     * @return Media item
     */
    @JvmStatic
    fun getMediaItem(entity: GenericImage, imageUrlResolver: UrlResolver): MediaItem {
        // The image URL goes through the resolver, but the caption is only entity-decoded by
        // unescapeHtml4, so any HTML tags in the blurb stay in the text. The type is cleared to
        // null, and the source keeps a reference to the entity itself.
        val item = MediaItem()
        item.setFloatPosition(Utils.floatPositionToIntValue(entity.getPlacement()))
        item.setWidthFactor(getWidthFactor(entity.getWidthFactor()))
        item.setType(null)
        item.setSurfaceUrl(imageUrlResolver.resolveUrl(entity.getImageURL()))
        item.setImageWidth(entity.getImageWidth())
        item.setImageHeight(entity.getImageHeight())
        item.setImageCaption(StringEscapeUtils.unescapeHtml4(entity.getBlurb()))
        item.setPhotographercredit(entity.getPhotoGrapherCredit())
        item.setSource(entity)
        return item
    }

    /**
     * Get AttachedImage item
     *
     * @param entity AttachedImage entity
     * @return AttachedImage item
     */
    @JvmStatic
    fun getAttachedItem(entity: AttachedImage): AttachedImageItem {
        // The URL is used as given, with no resolver, and no placement or width factor is set. A
        // null blurb or full caption stays null rather than becoming an empty string. Unlike the
        // ImageItem overload, no photographer credit is copied.
        val item = AttachedImageItem()
        item.setSurfaceUrl(entity.getImageURL())
        item.setImageWidth(entity.getImageWidth())
        item.setImageHeight(entity.getImageHeight())
        item.setBlurb(if (entity.getBlurb() != null) Html.fromHtml(entity.getBlurb(), Html.FROM_HTML_MODE_LEGACY).toString() else null)
        item.setTitle(entity.getTitle())
        // The caption is rendered from HTML first, then entities are unescaped again. This catches
        // double-escaped text, e.g. "&amp;amp;" becomes "&amp;", then "&".
        item.setImageCaption(if (entity.getFullCaption() != null) StringEscapeUtils.unescapeHtml4(Html.fromHtml(entity.getFullCaption(), Html.FROM_HTML_MODE_LEGACY).toString()) else null)
        return item
    }

    /**
     * Get AttachedImageItem from ImageItem
     *
     * @param entity ImageItem entity
     * @return AttachedImageItem
     */
    @JvmStatic
    fun getAttachedItem(entity: ImageItem): AttachedImageItem {
        val item = AttachedImageItem()
        item.setSurfaceUrl(entity.imageURL)
        // The width and height go through toFloat and then toInt, so any fraction is dropped:
        // 640.7 becomes 640.
        item.setImageWidth(entity.imageWidth.toFloat().toInt())
        item.setImageHeight(entity.imageHeight.toFloat().toInt())
        // Uses the one-argument Html.fromHtml, while the caption below passes
        // FROM_HTML_MODE_LEGACY explicitly.
        item.setBlurb(if (entity.blurb != null) Html.fromHtml(entity.blurb).toString() else null)
        item.setTitle(entity.title)
        item.setImageCaption(if (entity.getFullCaption() != null) StringEscapeUtils.unescapeHtml4(Html.fromHtml(entity.getFullCaption(), Html.FROM_HTML_MODE_LEGACY).toString()) else null)
        item.setPhotographercredit(entity.getPhotoGrapherCredit())
        return item
    }

    /**
     * A null array gives an empty list. Each element is mapped through the AttachedImage overload
     * and keeps its order. This function has no JvmStatic, so Java callers reach it through the
     * object instance.
     */
    fun getImages(images : Array<AttachedImage>?): List<AttachedImageItem> {
        return images?.map { im -> getAttachedItem(im) } ?: emptyList()
    }

    /**
     * Get gallery parent item
     *
     * @param entity GalleryItem entity
     * @param imageUrlResolver UrlResolver to process image urls if required
     * @return GalleryParentItem
     */
    @JvmStatic
    fun getGalleryItem(entity: GalleryItem, imageUrlResolver: UrlResolver): GalleryParentItem {
        // The parent's placement, size, URL and caption come from the top image. Its child list
        // comes from getGalleryImages, which also stamps each child with the gallery's content
        // URL.
        val item = GalleryParentItem()
        item.setHeader(entity.isHeader())

        val topImg = entity.getTopImage()

        // There should be at least one.
        item.setFloatPosition(Utils.floatPositionToIntValue(topImg.getPlacement()))
        item.setWidthFactor(getWidthFactor(topImg.getWidthFactor()))
        item.setType(null)
        item.setSurfaceUrl(imageUrlResolver.resolveUrl(topImg.getImageURL()))
        item.setImageWidth(topImg.getImageWidth())
        item.setImageHeight(topImg.getImageHeight())
        item.setImages(getGalleryImages(entity))
        item.setTitle(entity.getTitle())
        item.setSource(entity)
        item.setTitle(entity.getTitle())
        // The credit is taken from the first entry of the images list, not from the top image, so
        // an empty list throws an index error here.
        item.setPhotographercredit(entity.getImages()[0].getPhotographercredit())
        item.setImageCaption(if (topImg.getBlurb() != null) StringEscapeUtils.unescapeHtml4(Html.fromHtml(topImg.getBlurb(), Html.FROM_HTML_MODE_LEGACY).toString()) else null)
        // The close button is built with a reference to this parent item.
        item.setCloseGalleryButton(CloseGalleryButtonItem(item))
        return item
    }

    /**
     * Get AttachedImage as a GalleryChildItem
     *
     * @param entity AttachedImage
     * @return GalleryChildItem
     */
    @JvmStatic
    fun getGalleryChildItem(entity: AttachedImage): GalleryChildItem {
        // Both the blurb and the caption come from the entity's blurb. The caption is rendered
        // from HTML and then unescaped again, and the blurb is only rendered. The URL is used
        // without a resolver.
        val item = GalleryChildItem()
        item.setSurfaceUrl(entity.getImageURL())
        item.setImageWidth(entity.getImageWidth())
        item.setImageHeight(entity.getImageHeight())
        item.setBlurb(if (entity.getBlurb() != null) Html.fromHtml(entity.getBlurb(), Html.FROM_HTML_MODE_LEGACY).toString() else null)
        item.setTitle(entity.getTitle())
        item.setImageCaption(if (entity.getBlurb() != null) StringEscapeUtils.unescapeHtml4(Html.fromHtml(entity.getBlurb(), Html.FROM_HTML_MODE_LEGACY).toString()) else null)
        item.setPhotographercredit(entity.getPhotographercredit())
        return item
    }

    /**
     * Get Playable media item from Video item
     *
     * @param entity VideoItem entity
     * @return Playable media item
     */
    @JvmStatic
    fun getPlayableMediaItem(entity: VideoItem): PlayableMediaItem {
        // No ad URL is passed in, so the ad flags come only from the entity's ad config. Placement
        // and width factor are worked out again from the entity, using the multi-valued
        // getWidthFactor rather than the 0 or 1 kept on VideoData. The source is the VideoData,
        // not the entity.
        val videoData = getVideoData(entity)
        val item = PlayableMediaItem()
        item.setFloatPosition(Utils.floatPositionToIntValue(entity.getPlacement()))
        item.setWidthFactor(getWidthFactor(entity.getWidthFactor()))
        item.setPreviewHeight(videoData.getPreviewHeight())
        item.setPreviewWidth(videoData.getPreviewWidth())
        item.setVideoCaption(videoData.getVideoCaption())
        item.setVideoImage(videoData.getVideoImage())
        item.setConnatixMediaId(videoData.connatixMediaId)
        item.setConnatixPlayerId(videoData.connatixPlayerId)
        item.setType("video")
        item.setSource(videoData)
        item.setHeader(entity.isHeader())
        return item
    }

    /**
     * Get VideoData from VideoItem
     *
     * @param entity VideoItem
     * @return VideoData
     */
    @JvmStatic
    fun getVideoData(entity: VideoItem?, videoAdUrl: String? = null): VideoData {
        // Because of JvmStatic with a default argument, Java sees only the two-parameter form. A
        // null entity gives a VideoData with its default values.
        return if (entity == null) {
            VideoData()
        } else {
            extractVideoContentItem(entity, videoAdUrl)
        }
    }

    /**
     * Get VideoData from InstagramItem
     *
     * @param entity InstagramItem entity
     * @return VideoData
     */
    private fun getVideoData(entity: InstagramItem?): VideoData {
        // Fields are filled only when content is present; otherwise the empty VideoData comes
        // back. The image URL is read from the entity, and a missing width or height becomes 0.
        val data = VideoData()
        if (entity != null && entity.getContent() != null) {
            data.setVideoCaption(entity.getContent().getTitle())
            data.setVideoImage(entity.getImageURL())
            data.videoHost = entity.getContent().getProviderName()
            data.videoUrl = entity.getContent().getUrl()
            data.setPreviewWidth(entity.getContent().getWidth() ?: 0)
            data.setPreviewHeight(entity.getContent().getHeight() ?: 0)
        }

        return data
    }

    /**
     * Get VideoData from TweetItem
     *
     * @param item TweetItem
     * @return VideoData
     */
    private fun getVideoData(item: TweetItem?): VideoData {
        // The image is the tweet's first media entry, and only if that entry is a photo. The video
        // URL comes from the item, not the content, and the preview size is left unset.
        val data = VideoData()
        if (item != null && item.getContent() != null) {
            data.setVideoCaption(item.getContent().getTitle())
            data.setVideoImage(getMediaUrlIfAvailable(item.getContent()))
            data.videoHost = item.getContent().getProviderName()
            data.videoUrl = item.getVideoUrl()
        }

        return data
    }

    /**
     * Get VideoData from VideoItem
     *
     * @param item VideoItem
     * @return VideoData
     */
    private fun extractVideoContentItem(item: VideoItem, videoAdUrl: String?): VideoData {
        val data = VideoData()
        val videoCaption = item.getVideoCaption()
        val blurb = item.blurb
        // Prefers a non-empty video caption, then a non-empty blurb, otherwise null. The value is
        // the styled result of Html.fromHtml, not a plain string. For example, an empty caption
        // with blurb "<b>Hi</b>" gives a bold "Hi".
        data.setVideoCaption(if (videoCaption?.isNotEmpty() == true)
            Html.fromHtml(videoCaption, Html.FROM_HTML_MODE_LEGACY)
        else if (blurb?.isNotEmpty() == true)
            Html.fromHtml(blurb, Html.FROM_HTML_MODE_LEGACY)
        else null)
        data.setVideoImage(item.getImageURL())
        data.upScale = item.isUpscale()
        data.subtitlesUrl = item.getSubtitlesURL()
        data.videoHost = item.getHost()
        data.videoUrl = item.getMediaURL()
        data.videoShareUrl = item.getShareUrl()
        data.videoClassification = item.getVideoClassification()
        data.videoOwner = item.getVideoOwner()
        data.videoSlug = item.getVideoSlug()
        data.videoSource = item.getVideoSource()
        data.videoSourceId = item.getVideoSourceid()
        // Only 0 or 1 are possible here: "mug" becomes 0, although getWidthFactor would give 2.
        data.widthFactor = if (item.getWidthFactor() != null && item.getWidthFactor().equals(FULL_BLEED, true)) 1 else 0
        // The preview size is taken from the image size, and a null dimension becomes 0.
        data.setPreviewHeight(item.getImageHeight() ?: 0)
        data.setPreviewWidth(item.getImageWidth() ?: 0)
        data.videoTitle = item.getTitle()
        data.placement = Utils.floatPositionToIntValue(item.getPlacement())
        data.vertical = item.isVertical()

        // With an ad config, autoPlay follows the config's autoplay-preroll flag, and isPlayAds is
        // true if either play-ads flag is set. Without one, a non-empty ad URL forces every ad
        // flag to true. A null or empty URL (TextUtils.isEmpty covers both) leaves the flags at
        // VideoData's defaults.
        item.getAdConfig()?.let {
            data.preRollOnly = item.isPreRollOnly()
            data.playAdForEachVideo = it.isForceAd()
            data.autoPlayPreRoll = it.isAutoPlayPreroll()
            data.autoPlay = it.isAutoPlayPreroll()
            data.isPlayAds = (it.isPlayAds() || it.isPlayVideoAds())
        } ?: run {
            if (TextUtils.isEmpty(videoAdUrl).not()) {
                data.preRollOnly = true
                data.playAdForEachVideo = true
                data.autoPlayPreRoll = true
                data.autoPlay = data.autoPlayPreRoll
                data.isPlayAds = true
            }
        }


        // Set in every case, so a null ad URL is stored as null.
        data.adTagUrl = videoAdUrl

        if (item.getContent() != null) {
            data.videoId = item.getContent().getId()
        }

        data.duration = item.getDuration()
        data.setSource(item)
        data.fallbackURL = item.getFallbackURL()
        // The safe calls leave all four analytics fields null when there is no omniture block.
        data.pageName = item.getOmniture()?.getPageName()
        data.contentSource = item.getOmniture()?.getContentSource()
        data.contentSubSection = item.getOmniture()?.getContentSubsection()
        data.contentId = item.getOmniture()?.getContentId()
        data.connatixMediaId = item.getMediaId()
        data.connatixPlayerId = item.getPlayerId()
        data.videoSubtype = item.getConnatixSubType()
        return data
    }

    /**
     * Get media item from Instagram
     *
     * @param entity InstagramItem
     * @return InstagramPlayableItem
     */
    @JvmStatic
    fun getInstagramItem(entity: InstagramItem): InstagramPlayableItem {
        // A VIDEO content type takes the video path and any other type the photo path. Both paths
        // pass null for placement and width factor, so the width factor is always 0. The video
        // path sets the preview size from the content and no image size. The photo path sets the
        // image size and uses the content title as the caption.
        val item = InstagramPlayableItem()
        item.setHeader(entity.isHeader())

        if (isInstagramVideo(entity)) {
            item.setHasVideo(true)
            val videoData = getVideoData(entity)
            item.setFloatPosition(Utils.floatPositionToIntValue(null))
            item.setWidthFactor(getWidthFactor(null))
            item.setPreviewHeight(videoData.getPreviewHeight())
            item.setPreviewWidth(videoData.getPreviewWidth())
            item.setVideoCaption(videoData.getVideoCaption())
            item.setVideoImage(videoData.getVideoImage())
            item.setType(null)
            item.setSurfaceUrl(entity.getImageURL())
            item.setSource(videoData)
        } else {
            item.setHasVideo(false)
            item.setFloatPosition(Utils.floatPositionToIntValue(null))
            item.setWidthFactor(getWidthFactor(null))
            item.setType(null)
            item.setSurfaceUrl(entity.getImageURL())
            item.setImageWidth(entity.getImageWidth())
            item.setImageHeight(entity.getImageHeight())
            item.setImageCaption(if (entity.getContent() != null) entity.getContent().getTitle() else null)
        }

        return item
    }

    /**
     * Get media item from Tweet
     *
     * @param entity TweetItem
     * @return TwitterItem
     */
    @JvmStatic
    fun getTweetItem(entity: TweetItem): TwitterItem {
        // The video path runs only when content exists and the tweet is flagged as video.
        // Otherwise the surface URL is cleared and the size is zeroed.
        val item = TwitterItem()
        item.setHeader(entity.isHeader())

        if (entity.getContent() != null && entity.isTweetVideo()) {
            val videoData = getVideoData(entity)
            item.setSource(videoData)
            item.setFloatPosition(Utils.floatPositionToIntValue(null))
            item.setWidthFactor(getWidthFactor(null))
            item.setPreviewHeight(videoData.getPreviewHeight())
            item.setPreviewWidth(videoData.getPreviewWidth())
            item.setVideoCaption(videoData.getVideoCaption())
            item.setVideoImage(videoData.getVideoImage())
            item.setType(null)
        } else {
            item.setFloatPosition(Utils.floatPositionToIntValue(null))
            item.setWidthFactor(getWidthFactor(null))
            item.setType(null)
            item.setSurfaceUrl(null)
            item.setImageWidth(0)
            item.setImageHeight(0)
            item.setImageCaption(null)
        }
        // Missing content, or missing counts, give 0 for the favorite and retweet counts and null
        // for the text fields. The user fields are null when there is no user.
        item.setCreatedAt(if (entity.getContent() != null) entity.getContent().getCreatedAt() else null)
        item.setFavoriteCount(if (entity.getContent() != null && entity.getContent().getFavoriteCount() != null)
            entity.getContent().getFavoriteCount() else 0)
        item.setIdStr(if (entity.getContent() != null) entity.getContent().getIdStr() else null)
        item.setMediaUrl(getMediaUrlIfAvailable(entity.getContent()))
        item.setRetweetCount(if (entity.getContent() != null && entity.getContent().getRetweetCount() != null)
            entity.getContent().getRetweetCount() else 0)
        item.setText(if (entity.getContent() != null) entity.getContent().getText() else null)
        item.setUserId(if (entity.getContent() != null && entity.getContent().getUser() != null)
            entity.getContent().getUser().getIdStr() else null)
        item.setProfileImageUrl(if (entity.getContent() != null && entity.getContent().getUser() != null)
            entity.getContent().getUser().getProfileImageUrl() else null)
        item.setUserName(if (entity.getContent() != null && entity.getContent().getUser() != null)
            entity.getContent().getUser().getName() else null)
        item.setUserScreenName(if (entity.getContent() != null && entity.getContent().getUser() != null)
            entity.getContent().getUser().getScreenName() else null)
        // This replaces any VideoData set as source in the video path, so the source ends up as
        // the TweetItem in both cases.
        item.setSource(entity)

        return item
    }

    private fun isInstagramVideo(item: InstagramItem): Boolean {
        // The constant is on the left, so a null content type gives false rather than an error.
        return InstagramItem.ContentType.VIDEO == item.getContentType()
    }

    /**
     * The match ignores case. Null, "default" and any unknown value give 0, "full-bleed" gives 1
     * and "mug" gives 2. For example, "Full-Bleed" gives 1.
     */
    private fun getWidthFactor(widthFactor: String?): Int {
        var wf = 0

        if (widthFactor != null) {
            if (!widthFactor.equals("default", true)) {
                wf = if (widthFactor.equals(FULL_BLEED, true)) {
                    1
                } else if (widthFactor.equals("mug", true)) {
                    2
                } else {
                    0
                }
            }
        }
        return wf
    }

    /**
     * Only the first media entry is looked at. If it is not a photo, the result is null even when
     * a later entry is a photo.
     */
    private fun getMediaUrlIfAvailable(content: Content?): String? {
        if (content == null) {
            return null
        }

        val entities = content.getEntries()
        var mediaUrl: String? = null

        if (entities != null) {
            val media = entities.getMedia()

            if (media != null && media.isNotEmpty()) {
                val tMediaItem = media[0] //get the first entry
                if (tMediaItem != null) {
                    if (tMediaItem.getType() != null && tMediaItem.getType() == "photo") {
                        mediaUrl = tMediaItem.getMediaUrl()
                    }
                }
            }
        }

        return mediaUrl
    }

    /**
     * Get GalleryChildItem list from parent gallery item
     *
     * @param entity GalleryItem entity
     * @return GalleryChild items
     */
    fun getGalleryImages(entity: GalleryItem?): List<GalleryChildItem> {
        // A null entity or a null image list gives an empty list. Each child is mapped first and
        // then given the gallery's content URL.
        if (entity == null || entity.getImages() == null) {
                return emptyList()
        }
        val images = entity.getImages()
        val result = images.map { im -> getGalleryChildItem(im) }
        result.forEach { it.setParentContentUrl(entity.getContenturl()) }
        return result
    }
}

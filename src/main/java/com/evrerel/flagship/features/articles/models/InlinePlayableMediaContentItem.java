/*
 * Content item wrapping a VideoData with top and bottom padding; the paddings are boxed Integers,
 * so either may be null and must be checked before unboxing.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class InlinePlayableMediaContentItem extends ArticleModelItem {

    VideoData videoItem;
    Integer bottomPadding;
    Integer topPadding;

    /**
     * The parameter order is bottom padding before top padding, unlike the getters.
     */
    public InlinePlayableMediaContentItem(VideoData videoItem, Integer bottomPadding, Integer topPadding) {
        this.videoItem = videoItem;
        this.bottomPadding = bottomPadding;
        this.topPadding = topPadding;
    }

    public VideoData getVideoItem() {
        return videoItem;
    }

    public Integer getTopPadding() {
        return topPadding;
    }

    public Integer getBottomPadding() {
        return bottomPadding;
    }
}

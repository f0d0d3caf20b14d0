/*
 * Extends the activity plugin with empty hooks for article events: loading status and errors,
 * sharing, taps on galleries, tweets, links, videos and photos, web views and page visibility. A
 * subclass overrides the hooks it needs; the hosting activity gets plugins of this type and calls
 * them.
 */
package com.evrerel.plugins;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.MediaItem;

public class ArticlesActivityPlugin extends ActivityPlugin {

    public void onArticleStatusChanged(boolean isLoading, boolean hasError) {
    }

    public void onArticleLoaded(ArticleModel article, int readingTime) {
    }

    public void shareArticle(ArticleModel article, CharSequence sharedText) {
    }

    /**
     * The error message arrives as an int, not a string, next to a string describing the intent
     * error.
     */
    public void onArticleLoadingError(String intentError, int errorMsg) {
    }

    public void onGalleryChildClick(String index, String articleId, String caption) {
    }

    public void onGalleryClick(String index, String articleId) {
    }

    public void onTweetItemClick(String imageUrl) {
    }

    public void onLinkClick(String url) {
    }

    public void onVideoClicked(MediaItem mediaItem, long currentTime) {

    }

    public void onWebviewStart(String url) {

    }

    public void onWebStart(String url) {

    }

    public void onPhotoClick(String url, String caption) {

    }

    public void onPageOnScreen(int currentPos, ArticleModel article, String url) {

    }
}

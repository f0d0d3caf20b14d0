/*
 * Extends the activity plugin with no-op hooks for events on the article screen: sharing, page
 * visibility, load success and failure, network status, and taps on media, links and tweets. A
 * subclass overrides only the events it handles.
 * CompositeActivity.getPlugins(ArticlesActivityPlugin.class) returns just these plugins, so a host
 * can call them selectively.
 */
package com.ixtania.plugins;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.MediaItem;

public class ArticlesActivityPlugin extends ActivityPlugin {

    public void shareArticle(ArticleModel article, CharSequence format) {

    }

    /**
     * position is the page index on screen, paired with the article shown there and its section
     * uuid.
     */
    public void onPageOnScreen(int position, ArticleModel articleModel, String sectionUuid) {

    }

    public void onArticleLoaded(ArticleModel articleModel, int fontSizeLevel) {

    }

    public void onArticleLoadingError(String sectionUuid, int fontSizeLevel) {

    }

    public void onArticleStatusChanged(boolean networkChanged, boolean networkAvailable) {

    }

    public void onGalleryChildClick(String uuid, String props, String kicker) {

    }

    public void onPhotoClick(String uuid, String kicker) {

    }

    public void onGalleryClick(String uuid, String kicker) {

    }

    /**
     * currentTime is passed through untouched, and this default ignores it.
     */
    public void onVideoClicked(MediaItem mediaItem, long currentTime) {

    }

    public void onLinkClick(String url) {

    }

    public void onWebStart(String platform) {

    }

    public void onTweetItemClick(String tweetUrl) {

    }

    public void onWebviewStart(String platform) {

    }
}

/*
 * Implements every ArticleTracker callback with an empty body, so it records nothing and can stand
 * in wherever a tracker is required but no tracking should happen.
 */
package com.evrerel.flagship.features.articles.tracking;

import com.evrerel.flagship.features.articles.models.ArticleModel;

public class SimpleArticleTracker implements ArticleTracker {
    /**
     * Each method here does nothing, so a subclass can override just the callbacks it needs.
     */
    @Override
    public void startArticleDownload(String articleUrl) {

    }

    @Override
    public void stopArticleDownload(String articleUrl) {

    }

    @Override
    public void startArticleRender(String articleUrl) {

    }

    @Override
    public void stopArticleRender(String articleUrl) {

    }

    @Override
    public void articleLoaded(String articleUrl) {

    }

    @Override
    public void onArticleShown(ArticleModel articleCollection) {

    }

    @Override
    public void onArticleClosed(ArticleModel articleCollection) {

    }

    @Override
    public void logArticleMetrics(String articleUrl) {

    }

    @Override
    public void onArticleStartedScrolling(ArticleModel articleCollection) {

    }

    @Override
    public void onArticleEndedScrolling(ArticleModel articleCollection) {

    }
}

/*
 * Receives callbacks across an article's life: paired start and stop events for download and
 * render keyed by article URL, a loaded signal, metrics logging, and shown, closed and scroll
 * start and end events carrying the article model.
 */
package com.evrerel.flagship.features.articles.tracking;

import com.evrerel.flagship.features.articles.models.ArticleModel;

public interface ArticleTracker {

    void startArticleDownload(String articleUrl);

    void stopArticleDownload(String articleUrl);

    void startArticleRender(String articleUrl);

    void stopArticleRender(String articleUrl);

    void articleLoaded(String articleUrl);

    // article open and close
    void onArticleShown(ArticleModel articleCollection);

    void onArticleClosed(ArticleModel articleCollection);

    void logArticleMetrics(String articleUrl);

    void onArticleStartedScrolling(ArticleModel articleCollection);

    void onArticleEndedScrolling(ArticleModel articleCollection);

}

/*
 * Provides an ArticleTracker through a single accessor, leaving the choice of implementation to
 * whoever implements this interface.
 */
package com.evrerel.flagship.features.articles.tracking;

public interface ArticleTrackerProvider {
    ArticleTracker getArticleTracker();
}

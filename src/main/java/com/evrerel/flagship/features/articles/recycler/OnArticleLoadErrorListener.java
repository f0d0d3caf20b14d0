/*
 * Callback for a failed article load, given the article id and an error code.
 */
package com.evrerel.flagship.features.articles.recycler;

public interface OnArticleLoadErrorListener {
    void onArticleLoadingError(String id, int code);
}

/*
 * Callback receiving a loaded article model together with its position.
 */
package com.evrerel.flagship.features.articles.recycler;

import com.evrerel.flagship.features.articles.models.ArticleModel;

public interface OnArticleLoadedListener {
    void onArticleLoaded(ArticleModel article, int position);
}

/*
 * Exposes the ArticleLayoutManager of an article pager to listeners.
 */
package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.recycler.ArticleLayoutManager;

public interface ArticlesListener {
    ArticleLayoutManager getRecyclerManager();
}

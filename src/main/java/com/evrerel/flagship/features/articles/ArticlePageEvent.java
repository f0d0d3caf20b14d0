/*
 * Callbacks that ArticlesFragment sends its activity when a settled page has loaded content: its
 * URL and date, and the page.
 */
package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.models.ArticleModel;

import java.util.Date;

public interface ArticlePageEvent {

    void onArticleUrlChanged(final String meta, final Date date, final boolean isArticle);

    void onPageOnScreen(int position, ArticleModel articleModel, String articleUrl);

}

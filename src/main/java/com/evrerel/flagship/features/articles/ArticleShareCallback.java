/*
 * Receives share requests for an article along with any selected text.
 */
package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.models.ArticleModel;

public interface ArticleShareCallback {

    void shareArticle(ArticleModel article, CharSequence selectedText);
}

/*
 * Holds one article page's state under its id: the loaded model and an error message, both null
 * until set. ArticlesFragment reads it per position and passes the id as the article URL to
 * onPageOnScreen.
 */
package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.models.ArticleModel;

public class ArticleData  {

    private String id;
    private ArticleModel articleContent;
    private String error;

    public ArticleData(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public ArticleModel getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(ArticleModel articleContent) {
        this.articleContent = articleContent;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}

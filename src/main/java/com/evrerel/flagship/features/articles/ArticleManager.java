package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.util.List;

import rx.Observable;

/**
 * When refreshing a live blog, ArticlesFragment calls the three-argument getArticle with
 * isCollection and bypassCache both true.
 */
public interface ArticleManager  {

    /**
     * Retrieves the article.
     *
     * @param articleUrl
     * @return An Observable that emits an {@link ArticleModel} or an error.
     */
    Observable<ArticleModel> getArticle(String articleUrl);

    /**
     * @param articleUrl   The article url.
     * @param isCollection
     * @param bypassCache
     * @return An Observable that emits an {@link ArticleModel} or an error.
     */
    Observable<ArticleModel> getArticle(String articleUrl, boolean isCollection, boolean bypassCache);

    Observable<List<UserArticleStatus>> getUserArticlesByStatusType(UserArticleStatus.Type statusType);

    /**
     * The Void observables carry no values, so callers can act only on completion or error.
     */
    Observable<Void> setUserArticleStatus(boolean add, ArticleModel article, UserArticleStatus.Type statusType);

    Observable<Void> setUserArticleStatus(boolean add, List<String> articleUrls, UserArticleStatus.Type statusType);

    Observable<ArticleModel> setUserArticleStatusFromSection(boolean add, String sectionUrl, UserArticleStatus.Type statusType);
}

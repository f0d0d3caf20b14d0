/*
 * Interface for building article URLs, fetching article content as an RxJava Observable of
 * NativeContent, and mapping that content to an ArticleModel and a per-article UserArticleStatus.
 */
package com.selrator.content;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.json.NativeContent;

import rx.Observable;

public interface ArticleFactory {

    String getArticleUrl(String packageUrl, boolean isPreview);

    Observable<NativeContent> createArticleRequest(String packageUrl, boolean isNetworkAvailable, boolean isProductionBuild);

    UserArticleStatus mapArticleStatus(String articleId, ArticleModel articleModel);

    ArticleModel mapArticle(NativeContent nativeContent);
}

/*
 * Activity-side hooks: deliver the article manager asynchronously, show toolbars, and open a
 * section's articles at a card position.
 */
package com.evrerel.flagship.features.articles;

import java.util.ArrayList;

import rx.Observable;

public interface ArticleManagerProvider {

    Observable<? extends ArticleManager> getArticleManager();

    void showToolbars();

    void openArticles(String articleUrl, ArrayList<String> sectionArticles, int cardPosition);
}

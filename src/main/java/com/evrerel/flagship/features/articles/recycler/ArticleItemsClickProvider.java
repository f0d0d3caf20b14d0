package com.evrerel.flagship.features.articles.recycler;

/**
 * Gives the article list its click handler; implemented by the hosting activity.
 */
public interface ArticleItemsClickProvider {

    ArticleItemsClick getArticleItemsClick();

    boolean shouldZoomOnScroll();
}

/*
 * Click listener bound to one media item that passes taps to whatever ArticleItemsClick the
 * provider holds at the moment of the click.
 */
package com.evrerel.flagship.features.articles;

import android.view.View;

import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;

public class MediaOnClickListener implements View.OnClickListener {
    private MediaItem mediaItem;
    private ArticleItemsClickProvider articleItemsClick;

    public MediaOnClickListener(MediaItem mediaItem, ArticleItemsClickProvider articleItemsClick) {
        this.mediaItem = mediaItem;
        this.articleItemsClick = articleItemsClick;
    }

    @Override public void onClick(View view) {
        // The handler is looked up on every click rather than at construction, so a handler set or
        // cleared later is honoured; a null handler makes the click a no-op.
        ArticleItemsClick articleItemsClick = this.articleItemsClick.getArticleItemsClick();
        if (articleItemsClick == null) {
            return;
        }
        articleItemsClick.onMediaClicked(mediaItem);
    }

}

/*
 * Article row holding a gallery title's text in content, stored and returned as given.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class GalleryTitleModel extends ArticleModelItem {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

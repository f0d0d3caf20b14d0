/*
 * Item that points back to its gallery and carries how many of that gallery's photos are hidden;
 * both values are fixed at construction.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class GalleryButtonItem extends ArticleModelItem {

    private final GalleryParentItem item;
    private final int hiddenPhotosCount;

    public GalleryButtonItem(GalleryParentItem item, int hiddenPhotosCount) {
        this.item = item;
        this.hiddenPhotosCount = hiddenPhotosCount;
    }

    public GalleryParentItem getItem() {
        return item;
    }

    public int getHiddenPhotosCount() {
        return hiddenPhotosCount;
    }

}

/*
 * Callbacks to open an embedded gallery from its button item and to close it from its parent item.
 */
package com.evrerel.flagship.features.articles.recycler;

import com.evrerel.flagship.features.articles.models.GalleryButtonItem;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;

public interface EmbeddedGalleryClick {

    void onOpenClick(GalleryButtonItem button, Object viewHolder);
    void onCloseClick(GalleryParentItem parentItem);

}

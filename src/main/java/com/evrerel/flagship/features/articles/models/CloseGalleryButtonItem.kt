/*
 * Marks the close button of a gallery by holding its parent gallery.
 */
package com.evrerel.flagship.features.articles.models

import com.evrerel.flagship.ArticleModelItem

class CloseGalleryButtonItem(val parentGallery: GalleryParentItem) : ArticleModelItem()

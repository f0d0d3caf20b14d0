/*
 * Receives a gallery bar's new visibility as a boolean.
 */
package com.evrerel.flagship.features.articles.recycler;

public interface GalleryBarVisibilityListener {
    void onVisibleChanged(boolean visible);
}

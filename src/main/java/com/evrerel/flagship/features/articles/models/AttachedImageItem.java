/*
 * Gallery image that adds a blurb and a title to what MediaItem carries; both are plain strings
 * stored as given, null included.
 */
package com.evrerel.flagship.features.articles.models;

/**
 * An image of an article's gallery.
 */
public class AttachedImageItem extends MediaItem {
    private String blurb;
    private String title;

    public String getBlurb() {
        return blurb;
    }

    public void setBlurb(String blurb) {
        this.blurb = blurb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

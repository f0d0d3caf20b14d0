/*
 * Attached image that belongs to a gallery and stores its parent's content URL as a plain string.
 */
package com.evrerel.flagship.features.articles.models;

public class GalleryChildItem extends AttachedImageItem {

    private String parentContentUrl;

    public String getParentContentUrl() {
        return parentContentUrl;
    }

    public void setParentContentUrl(String parentContentUrl) {
        this.parentContentUrl = parentContentUrl;
    }

}

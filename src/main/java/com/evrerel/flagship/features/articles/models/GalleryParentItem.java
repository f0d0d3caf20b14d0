/*
 * Media item for a gallery: its child images, title and close-button item, plus two view flags,
 * whether the gallery is open and whether the show-photos control is visible.
 */
package com.evrerel.flagship.features.articles.models;

import java.util.List;

public class GalleryParentItem extends MediaItem {

    private List<GalleryChildItem> images;
    private String title;
    private CloseGalleryButtonItem closeGalleryButton;
    private boolean isOpen;
    /**
     * Starts true while isOpen starts false, so a new gallery is closed with its show-photos
     * control visible until the setters change either flag.
     */
    private boolean isShowPhotosVisible = true;

    public List<GalleryChildItem> getImages() {
        return images;
    }

    public void setImages(List<GalleryChildItem> images) {
        this.images = images;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CloseGalleryButtonItem getCloseGalleryButton() {
        return closeGalleryButton;
    }

    public void setCloseGalleryButton(
            CloseGalleryButtonItem closeGalleryButton) {
        this.closeGalleryButton = closeGalleryButton;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isShowPhotosVisible() {
        return isShowPhotosVisible;
    }

    public void setShowPhotosVisible(boolean showPhotosVisible) {
        isShowPhotosVisible = showPhotosVisible;
    }

}

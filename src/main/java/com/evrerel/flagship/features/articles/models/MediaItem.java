/*
 * Base media item extended by the AR, gallery and playable items. It holds placement (float
 * position and width factor), type, surface and link URLs, image size, caption, photographer
 * credit and a show-title flag.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class MediaItem extends ArticleModelItem {
    private Object source;
    /**
     * An int with no range check; Utils.floatPositionToIntValue uses -1 for left, 0 for center and
     * 1 for right.
     */
    private int floatPosition;
    /**
     * Defaults to 0 when never set, as does floatPosition, which on the scale above reads as
     * center.
     */
    private int widthFactor;
    private String type;
    private String surfaceUrl;
    private String linkUrl;
    /**
     * Boxed so a missing dimension stays null instead of 0; assigning a null one to an int throws
     * NullPointerException.
     */
    private Integer imageHeight;
    private Integer imageWidth;
    private String imageCaption;
    /**
     * Defaults to true, so the title shows unless setShouldShowTitle(false) is called.
     */
    private boolean shouldShowTitle = true;
    private String photographercredit;

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }


    public int getFloatPosition() {
        return floatPosition;
    }

    public void setFloatPosition(int floatPosition) {
        this.floatPosition = floatPosition;
    }

    public int getWidthFactor() {
        return widthFactor;
    }

    public void setWidthFactor(int widthFactor) {
        this.widthFactor = widthFactor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSurfaceUrl() {
        return surfaceUrl;
    }

    public void setSurfaceUrl(String surfaceUrl) {
        this.surfaceUrl = surfaceUrl;
    }

    public Integer getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public Integer getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getImageCaption() {
        return imageCaption;
    }

    public void setImageCaption(String imageCaption) {
        this.imageCaption = imageCaption;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean shouldShowTitle() {
        return shouldShowTitle;
    }

    public void setShouldShowTitle(boolean shouldShowTitle) {
        this.shouldShowTitle = shouldShowTitle;
    }

    public String getPhotographercredit() {
        return photographercredit;
    }

    public void setPhotographercredit(String photographercredit) {
        this.photographercredit = photographercredit;
    }
}

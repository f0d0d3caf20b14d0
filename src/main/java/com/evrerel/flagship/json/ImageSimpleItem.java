/*
 * Minimal image item that fills the BaseImageItem contract from src or uri, a caption and Float
 * dimensions. Every other attribute returns a fixed default.
 */
package com.evrerel.flagship.json;

public class ImageSimpleItem extends BaseItem implements BaseImageItem {
    public String src;
    public String uri;
    public String caption;
    public Float width;
    public Float height;

    @Override
    public String getImageURL() {
        // src takes precedence and uri is used only when src is null, so even an empty src wins
        // over uri.
        return src != null ? src : uri;
    }

    @Override
    public String getBlurb() {
        return caption;
    }

    @Override
    public String getWidthFactor() {
        return null;
    }

    @Override
    public String getPlacement() {
        return null;
    }

    @Override
    public Integer getImageWidth() {
        // Truncates the Float width toward zero, or returns null when no width was set.
        return width != null ? width.intValue() : null;
    }

    @Override
    public Integer getImageHeight() {
        return height != null ? height.intValue() : null;
    }

    @Override
    public boolean getSuppressZoom() {
        return false;
    }

    @Override
    public String getHyperLink() {
        return null;
    }

    @Override
    public boolean isLiveImage() {
        return false;
    }

    @Override
    public String getFullCaption() {
        return null;
    }

    @Override
    public String getPhotoGrapherCredit() {
        // The credit is the empty string rather than null, unlike the other absent text attributes
        // here.
        return "";
    }
}

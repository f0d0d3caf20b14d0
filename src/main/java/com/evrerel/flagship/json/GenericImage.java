/*
 * Contract for an image as display code sees it: URL, caption, layout hints, pixel size, zoom and
 * link behaviour, live flag, full caption and credit.
 */
package com.evrerel.flagship.json;

public interface GenericImage {

    public abstract String getImageURL();

    public abstract String getBlurb();

    public abstract String getWidthFactor();

    public abstract String getPlacement();



    /**
     * Sizes are boxed Integers, so an implementation may return null when a size is unknown.
     */
    public abstract Integer getImageWidth();

    public abstract Integer getImageHeight();

    public abstract boolean getSuppressZoom();

    public abstract String getHyperLink();

    public abstract boolean isLiveImage();

    public abstract String getFullCaption();

    public abstract String getPhotoGrapherCredit();
}

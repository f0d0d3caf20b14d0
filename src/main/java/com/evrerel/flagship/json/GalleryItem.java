/*
 * Gallery item keyed as "gallery" that holds share and content links, a title, caption text,
 * layout hints, tracking info and attached images.
 */
package com.evrerel.flagship.json;

public class GalleryItem extends BaseItem {
    public static final String JSON_NAME = "gallery";

    String size;
    String shareurl;
    String blurb;
    String title;
    String contenturl;
    String src;
    private String widthFactor;
    private TrackingInfo omniture;
    AttachedImage[] images;

    public TrackingInfo getOmniture() {
        return omniture;
    }

    public String getSize() {
        return size;
    }

    public String getShareurl() {
        return shareurl;
    }

    /**
     * The caption is the blurb field, so no separate caption key is read.
     */
    public String getCaption() {
        return blurb;
    }

    public String getTitle() {
        return title;
    }

    public String getContenturl() {
        return contenturl;
    }

    public String getSrc() {
        return src;
    }

    public String getWidthFactor() {
        return widthFactor;
    }

    public AttachedImage[] getImages() {
        return images;
    }

    /**
     * Returns the first attached image, or null when the array is null or empty, e.g. an array of
     * length 0 gives null.
     */
    public AttachedImage getTopImage() {
        return images != null && images.length > 0 ? images[0] : null;
    }
}

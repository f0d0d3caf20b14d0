/*
 * Native content variant keyed as "gallery", with get/set pairs for image source, size, width
 * factor and blurb.
 */
package com.evrerel.flagship.json;

public class GalleryContent extends NativeContent {

    public static final String JSON_NAME = "gallery";

    /**
     * src and size are package-private, so other classes in the package can read or write them
     * directly.
     */
    String src;
    String size;
    private String widthFactor;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * blurb is inherited from NativeContent, so these accessors read and write that field.
     */
    public String getBlurb() {
        return blurb;
    }

    public void setBlurb(String blurb) {
        this.blurb = blurb;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getWidthFactor() {
        return widthFactor;
    }

    public void setWidthFactor(String widthFactor) {
        this.widthFactor = widthFactor;
    }

}

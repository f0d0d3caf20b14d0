/*
 * Image item carrying a URL, title, caption, dimensions, layout and link hints, credit fields and
 * display flags. Dimensions are stored as Float and returned as a truncated Integer, or as null
 * when absent. Placement is forced to center whenever the item is a header.
 */
package com.evrerel.flagship.json;

public class ImageItem extends BaseItem implements BaseImageItem {

    public String title;

    public String imageURL;

    public String blurb;

    /**
     * These public fields can be assigned directly, e.g. by a mapper. The size getters truncate,
     * so 640.7 gives 640.
     */
    public Float imageWidth;
    public Float imageHeight;

    private String widthFactor;
    private String linkURL;
    private String placement;

    private boolean liveImage;
    private String fullcaption;
    private String photographercredit;

    /**
     * The field initializers give these defaults: not bright, zoom allowed, upscaling on.
     */
    private boolean isBright = false;
    private boolean suppressZoom = false;
    private boolean upscale = true;

    public String getTitle() {
        return title;
    }

    @Override
    public String getImageURL() {
        return imageURL;
    }

    @Override
    public String getBlurb() {
        return blurb;
    }

    @Override
    public String getWidthFactor() {
        return widthFactor;
    }

    @Override
    public String getPlacement() {
        // isHeader comes from the item contract. A non-header returns the stored placement, which
        // may be null.
        if (isHeader()) {
            // header images are always centered
            return "center";
        } else {
            return placement;
        }
    }

    @Override
    public Integer getImageWidth() {
        return imageWidth != null ? imageWidth.intValue() : null;
    }

    @Override
    public Integer getImageHeight() {
        return imageHeight != null ? imageHeight.intValue() : null;
    }

    @Override
    public boolean getSuppressZoom() {
        return suppressZoom;
    }

    @Override
    public String getHyperLink() {
        // The hyperlink is read from the linkURL field.
        return linkURL;
    }

    @Override
    public boolean isLiveImage() {
        return liveImage;
    }

    @Override
    public String getFullCaption() {
        return fullcaption;
    }

    public boolean isBright() {
        return isBright;
    }

    @Override
    public String getPhotoGrapherCredit() {
        return photographercredit;
    }

    public boolean isUpscale() {
        return upscale;
    }

}

/*
 * GenericImage implementation filled from JSON. Most getters return stored fields, but a few
 * adjust the value: the URL prefers uri over imageURL, float dimensions are truncated to Integer,
 * an empty title becomes null, and the zoom-suppression and live-image flags are always false.
 */
package com.evrerel.flagship.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AttachedImage implements GenericImage {

    private String imageURL;
    private String uri;
    private String title;
    private String blurb;
    private String widthFactor;
    private String placement;
    private Float imageHeight;
    private Float imageWidth;
    private String hyperlink;
    private String fullcaption;
    private String photographercredit;
    /**
     * Gson uses the JSON key subtype for this field.
     */
    @SerializedName("subtype")
    private String subType;

    @Override
    public String getBlurb() {
        return blurb;
    }

    public String getTitle() {
        // Null or "" gives null, and other titles are trimmed. For example, "  Sunset " becomes
        // "Sunset", while "   " passes isEmpty and becomes "".
        return TextUtils.isEmpty(title) ? null : title.trim();
    }

    @Override
    public String getWidthFactor() {
        return widthFactor;
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    @Override
    public String getImageURL() {
        // Any non-null uri wins, even an empty one; imageURL is used only when uri is null.
        return uri == null ? imageURL : uri;
    }

    @Override
    public Integer getImageHeight() {
        // Truncates toward zero, so 480.7f gives 480; a missing value stays null rather than 0.
        return imageHeight != null ? imageHeight.intValue() : null;
    }

    @Override
    public Integer getImageWidth() {
        return imageWidth != null ? imageWidth.intValue() : null;
    }

    public String getSubType() {
        return subType;
    }

    @Override
    public String getHyperLink() {
        return hyperlink;
    }

    @Override
    public String getFullCaption() {
        return fullcaption;
    }

    @Override
    public boolean getSuppressZoom() {
        return false;
    }

    @Override
    public boolean isLiveImage() {
        return false;
    }

    @Override
    public String getPhotoGrapherCredit() {
        return photographercredit;
    }

    /**
     * Sets both fields so that getImageURL returns this value whichever field it reads.
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
        this.uri = imageURL;
    }

    public String getPhotographercredit() {
        return photographercredit;
    }
}

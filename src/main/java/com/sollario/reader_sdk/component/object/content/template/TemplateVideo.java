/*
 * A video item of an article: video and account identifiers with the account policy, still image
 * urls, caption, raw properties, a lead-asset flag and optional crops. Unlike TemplateImage it is
 * not Parcelable, so it cannot be passed through a Parcel the way images are.
 */
package com.sollario.reader_sdk.component.object.content.template;

import java.util.HashMap;

public class TemplateVideo extends com.sollario.reader_sdk.component.object.content.BaseContent {
    protected String videoId;
    protected String videoAccountId;
    protected String videoAccountPolicy;
    protected String videoImageUrl;
    protected String videoImageUrlSmall;
    protected String videoCaption;
    /**
     * Kept as one unparsed String; this class does not read into it.
     */
    protected String properties;
    protected boolean isLeadAsset;
    /**
     * May be null, since TemplateCrops.fromJson returns null when no crop entries exist.
     */
    protected TemplateCrops crops;

    public String getVideoAccountId() { return videoAccountId; }
    public void setVideoAccountId(String v) { this.videoAccountId = v; }
    public String getVideoAccountPolicy() { return videoAccountPolicy; }
    public void setVideoAccountPolicy(String v) { this.videoAccountPolicy = v; }
    public String getVideoId() { return videoId; }
    public void setVideoId(String v) { this.videoId = v; }
    public String getVideoImageUrl() { return videoImageUrl; }
    public void setVideoImageUrl(String v) { this.videoImageUrl = v; }
    public String getVideoImageUrlSmall() { return videoImageUrlSmall; }
    public void setVideoImageUrlSmall(String v) { this.videoImageUrlSmall = v; }
    public String getVideoCaption() { return videoCaption; }
    public void setVideoCaption(String v) { this.videoCaption = v; }
    public String getProperties() { return properties; }
    public void setProperties(String v) { this.properties = v; }
    public boolean isLeadAsset() { return isLeadAsset; }
    public void setLeadAsset(boolean v) { this.isLeadAsset = v; }
    /**
     * setLeadAsset and setIsLeadAsset write the same field.
     */
    public void setIsLeadAsset(boolean v) { this.isLeadAsset = v; }
    public TemplateCrops getCrops() { return crops; }
    public void setCrops(TemplateCrops v) { this.crops = v; }

}

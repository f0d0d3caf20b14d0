package com.sollario.reader_sdk.component.object.content.template;

import java.util.HashMap;

public class TemplateImage extends com.sollario.reader_sdk.component.object.content.BaseContent {
    protected String image;
    protected String imageSmall;
    protected String imageCaption;
    protected String imageCopyright;
    protected String jpeg;
    protected boolean isLeadAsset;
    protected boolean isAdvert;
    protected boolean isVideoThumbnail;
    protected TemplateCrops crops;

    public String getImage() { return image; }
    public void setImage(String v) { this.image = v; }
    public String getImageSmall() { return imageSmall; }
    public void setImageSmall(String v) { this.imageSmall = v; }
    public String getImageCaption() { return imageCaption; }
    public void setImageCaption(String v) { this.imageCaption = v; }
    public String getImageCopyright() { return imageCopyright; }
    public void setImageCopyright(String v) { this.imageCopyright = v; }
    public String getJpeg() { return jpeg; }
    public void setJpeg(String v) { this.jpeg = v; }
    public boolean isLeadAsset() { return isLeadAsset; }
    public void setLeadAsset(boolean v) { this.isLeadAsset = v; }
    public void setIsLeadAsset(boolean v) { this.isLeadAsset = v; }
    public boolean isAdvert() { return isAdvert; }
    public void setAdvert(boolean v) { this.isAdvert = v; }
    public void setIsAdvert(boolean v) { this.isAdvert = v; }
    public boolean isVideoThumbnail() { return isVideoThumbnail; }
    public void setVideoThumbnail(boolean v) { this.isVideoThumbnail = v; }
    public void setIsVideoThumbnail(boolean v) { this.isVideoThumbnail = v; }
    public TemplateCrops getCrops() { return crops; }
    public void setCrops(TemplateCrops v) { this.crops = v; }
    public String getCaption() { return imageCaption; }

}

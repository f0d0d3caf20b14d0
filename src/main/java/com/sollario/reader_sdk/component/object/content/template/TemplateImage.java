package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/** Parcelable: the article media gallery hands each image to its page as the argument "arg_content". */
public class TemplateImage extends com.sollario.reader_sdk.component.object.content.BaseContent implements Parcelable {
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
    /**
     * setLeadAsset and setIsLeadAsset write the same field, as do the Advert and VideoThumbnail
     * pairs, so either name can be used.
     */
    public void setIsLeadAsset(boolean v) { this.isLeadAsset = v; }
    public boolean isAdvert() { return isAdvert; }
    public void setAdvert(boolean v) { this.isAdvert = v; }
    public void setIsAdvert(boolean v) { this.isAdvert = v; }
    public boolean isVideoThumbnail() { return isVideoThumbnail; }
    public void setVideoThumbnail(boolean v) { this.isVideoThumbnail = v; }
    public void setIsVideoThumbnail(boolean v) { this.isVideoThumbnail = v; }
    public TemplateCrops getCrops() { return crops; }
    public void setCrops(TemplateCrops v) { this.crops = v; }
    /**
     * Another name for getImageCaption; both return imageCaption.
     */
    public String getCaption() { return imageCaption; }

    public TemplateImage() {
    }

    protected TemplateImage(Parcel in) {
        // Reads must follow the write order exactly: a swapped line would shift every later value
        // into the wrong field.
        id = in.readString();
        image = in.readString();
        imageSmall = in.readString();
        imageCaption = in.readString();
        imageCopyright = in.readString();
        jpeg = in.readString();
        // A boolean is stored as an int, and anything other than 1 reads back as false.
        isLeadAsset = in.readInt() == 1;
        isAdvert = in.readInt() == 1;
        isVideoThumbnail = in.readInt() == 1;
        // TemplateCrops and its Crop are Serializable, which this needs; a null crops comes back
        // as null.
        crops = (TemplateCrops) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(image);
        dest.writeString(imageSmall);
        dest.writeString(imageCaption);
        dest.writeString(imageCopyright);
        dest.writeString(jpeg);
        // true goes out as 1 and false as 0, matching the == 1 checks in the Parcel constructor.
        dest.writeInt(isLeadAsset ? 1 : 0);
        dest.writeInt(isAdvert ? 1 : 0);
        dest.writeInt(isVideoThumbnail ? 1 : 0);
        dest.writeSerializable(crops);
    }

    @Override
    public int describeContents() {
        // 0 means no special objects such as file descriptors are in the parcel.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild a TemplateImage, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<TemplateImage> CREATOR = new Creator<TemplateImage>() {
        @Override
        public TemplateImage createFromParcel(Parcel in) {
            return new TemplateImage(in);
        }

        @Override
        public TemplateImage[] newArray(int size) {
            return new TemplateImage[size];
        }
    };
}

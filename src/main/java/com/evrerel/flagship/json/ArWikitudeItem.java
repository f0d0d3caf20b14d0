/*
 * Article item for an ar-wikitude entry. ArticleItemDeserializer picks this class when an object's
 * type member equals JSON_NAME. Gson fills the fields from JSON keys spelled exactly like the
 * lowercase field names. The class only stores and returns them, and the type and padding come
 * from BaseItem.
 */
package com.evrerel.flagship.json;

public class ArWikitudeItem extends BaseItem {

    /**
     * ArticleItemDeserializer registers this class under this value.
     */
    public static final String JSON_NAME = "ar-wikitude";
    /**
     * The int dimensions default to 0 when the JSON lacks them, while every String field stays
     * null.
     */
    private int imageheight;
    private int imagewidth;
    /**
     * Version, URL and parameter values are kept as raw strings; nothing here parses or checks
     * them.
     */
    private String requiredversion;
    private String bundleurl;
    private String fullcaption;
    private String headline;
    private String imageurl;
    private String experience;
    private String parameters;
    private String experienceurl;
    private String deviceunsupportedmessage;
    /**
     * The device classes and OS platforms are each held as one string; this class does not split
     * them.
     */
    private String deviceclasses;
    private String osplatforms;


    /**
     * Each setter overwrites its field without any check, so values set in code replace those Gson
     * read.
     */
    public String getBundleurl() {
        return bundleurl;
    }

    public void setBundleurl(String bundleurl) {
        this.bundleurl = bundleurl;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getFullcaption() {
        return fullcaption;
    }

    public void setFullcaption(String fullcaption) {
        this.fullcaption = fullcaption;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getRequiredversion() {
        return requiredversion;
    }

    public void setRequiredversion(String requiredversion) {
        this.requiredversion = requiredversion;
    }

    public int getImageheight() {
        return imageheight;
    }

    public void setImageheight(int imageheight) {
        this.imageheight = imageheight;
    }

    public int getImagewidth() {
        return imagewidth;
    }

    public void setImagewidth(int imagewidth) {
        this.imagewidth = imagewidth;
    }

    public String getDeviceunsupportedmessage() {
        return deviceunsupportedmessage;
    }

    public void setDeviceunsupportedmessage(String deviceunsupportedmessage) {
        this.deviceunsupportedmessage = deviceunsupportedmessage;
    }

    public String getDeviceclasses() {
        return deviceclasses;
    }

    public void setDeviceclasses(String deviceclasses) {
        this.deviceclasses = deviceclasses;
    }

    public String getOsplatforms() {
        return osplatforms;
    }

    public void setOsplatforms(String osplatforms) {
        this.osplatforms = osplatforms;
    }

    public String getExperienceurl() {
        return experienceurl;
    }

    public void setExperienceurl(String experienceurl) {
        this.experienceurl = experienceurl;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}

/*
 * Media item holding the fields of an AR experience as plain strings, each with a matching getter
 * and setter. Nothing here parses or validates them, so values such as the required version,
 * device classes and OS platforms stay raw text whose meaning is left to callers. It also inherits
 * MediaItem's placement, size, caption and link fields.
 */
package com.evrerel.flagship.features.articles.models;

public class ArticleARModelItem extends MediaItem {
    private String imageurl;
    private String experienceurl;
    private String bundleurl;
    private String experience;
    private String fullcaption;
    private String headline;
    /**
     * Stored as text; nothing in this class compares it with any running version.
     */
    private String requiredversion;
    /**
     * Held as a single string rather than a list, and any separator inside it is not interpreted
     * here.
     */
    private String deviceclasses;
    private String osplatforms;
    /**
     * Just a string to carry; this class never decides whether a device is unsupported.
     */
    private String deviceunsupportedmessage;
    private String bundleFolderPath;
    private String parameters;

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

    public String getExperienceurl() {
        return experienceurl;
    }

    public void setExperienceurl(String experienceurl) {
        this.experienceurl = experienceurl;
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

    public String getOsplatforms() {
        return osplatforms;
    }

    public void setOsplatforms(String osplatforms) {
        this.osplatforms = osplatforms;
    }

    public String getDeviceclasses() {
        return deviceclasses;
    }

    public void setDeviceclasses(String deviceclasses) {
        this.deviceclasses = deviceclasses;
    }

    public String getDeviceunsupportedmessage() {
        return deviceunsupportedmessage;
    }

    public void setDeviceunsupportedmessage(String deviceunsupportedmessage) {
        this.deviceunsupportedmessage = deviceunsupportedmessage;
    }

    public String getBundleFolderPath() {
        return bundleFolderPath;
    }

    public void setBundleFolderPath(String bundleFolderPath) {
        this.bundleFolderPath = bundleFolderPath;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

}

/*
 * Model of one article: identity, title, timestamp, ad key, access and paywall codes, attached
 * images and the ordered list of content items. The items list is created once and owned by the
 * model, and setItems refills it in place. getContentRestrictionCode falls back to the free code
 * when none is set.
 */
package com.evrerel.flagship.features.articles.models;

import com.google.gson.annotations.SerializedName;
import com.evrerel.flagship.ArticleModelItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleModel {
    /**
     * Only the free code is used inside this class, as the default for a missing restriction code.
     */
    public static final String CONTENT_RESTRICTION_FREE = "paywall_free";
    public static final String CONTENT_RESTRICTION_LIMITED = "paywall_limited";
    public static final String CONTENT_RESTRICTION_SUBSCRIBER = "paywall_subscriber";

    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_BLOG = "blog";
    public static final String TYPE_GALLERY = "gallery";
    public static final String TYPE_VIDEO = "video";

    public String sourceSection;
    /**
     * Gson reads this field from the "contentUrl" key whatever the field is named; its accessors
     * are spelled getContenturl and setContenturl.
     */
    @SerializedName("contentUrl")
    private String contentUrl;
    private String adKey;
    private String id;
    private Object source;
    private Date lmt;
    /**
     * Starts as an empty list, so getItems returns an empty list rather than null when setItems
     * has never run.
     */
    private List<ArticleModelItem> items = new ArrayList<ArticleModelItem>();
    private String title;
    private List<AttachedImageItem> images;
    private String accessLevel;
    private String sourceid;
    private String contentRestrictionCode;

    public List<AttachedImageItem> getImages() {
        return images;
    }

    public String getContenturl() {
        return contentUrl;
    }

    public void setContenturl(String contenturl) {
        this.contentUrl = contenturl;
    }

    public void setImages(List<AttachedImageItem> images) {
        this.images = images;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public Date getLmt() {
        return lmt;
    }

    public void setLmt(Date lmt) {
        this.lmt = lmt;
    }

    /**
     * Refills the existing list instead of replacing it, so a list already returned by getItems
     * sees the new items. Passing null throws NullPointerException from addAll, and passing the
     * list from getItems leaves it empty because clear runs first.
     */
    public void setItems(List<ArticleModelItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the model.
     */
    public List<ArticleModelItem> getItems() {
        return this.items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    public String getSourceid() {
        return sourceid;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public void setContentRestrictionCode(String contentRestrictionCode) {
        this.contentRestrictionCode = contentRestrictionCode;
    }

    /**
     * A null code reads as CONTENT_RESTRICTION_FREE; e.g. an article parsed without this field
     * reports "paywall_free".
     */
    public String getContentRestrictionCode() {
        if (this.contentRestrictionCode == null) {
            return CONTENT_RESTRICTION_FREE;
        }
        return this.contentRestrictionCode;
    }
}

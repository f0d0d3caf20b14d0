/*
 * Abstract base model for a content entry decoded from JSON with Gson. The static parse builds a
 * Gson whose adapter for NativeContent.class is NativeContentDeserializer, so the result is a
 * concrete subclass chosen from the JSON "type" member. If that type cannot be handled, parse
 * returns an UnsupportedNativeContent instead of throwing. parseFromFileMetaPath reads a file into
 * a string and hands it to parse. Gson fills the fields by reflection, using the SerializedName
 * keys where they are given. Most setters are package-private, so only code in this package can
 * adjust a parsed object, apart from the few public setters.
 */
package com.evrerel.flagship.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;

public abstract class NativeContent implements Serializable {

    public static final String TAG = "NativeContent";

    /**
     * These values are compared against the JSON "type" member: "gallery" must match exactly,
     * while "video", "article" and "wordpress_story" are matched ignoring case; anything else,
     * "blog" included, becomes UnsupportedNativeContent.
     */
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_GALLERY = "gallery";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_WORDPRESS_ARTICLE = "wordpress_story";
    public static final String TYPE_BLOG = "blog";
    public static final String SUB_TYPE_IMAGE_TITLE_SLIDE = "title-slide";

    private String sectionColor;
    private String fontColor;
    private String accessLevel;
    /**
     * No SerializedName here, so the JSON key must be exactly content_restriction_code; the value
     * is read back through getContentRestrictionCode.
     */
    private String content_restriction_code;
    public String blurb;


    /**
     * A new Gson is built on every call; because the adapter is registered for
     * NativeContent.class, fromJson never tries to instantiate this abstract class directly.
     */
    public static NativeContent parse(String json) {
        Gson gson = getGson();
        return gson.fromJson(json, NativeContent.class);
    }

    /**
     * serializeNulls only affects writing JSON; for reading, Date values go through
     * DateTimeDeserializer constructed with DateFormat.DEFAULT for both arguments.
     */
    private static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(NativeContent.class, new NativeContentDeserializer())
                .registerTypeAdapter(Item.class, new ArticleItemDeserializer())
                .registerTypeAdapter(Date.class, new DateTimeDeserializer(DateFormat.DEFAULT, DateFormat.DEFAULT))
                .serializeNulls().create();
    }

    /**
     * The JSON key "adProperties" is mapped onto this differently named field.
     */
    @SerializedName("adProperties")
    private AdsAdditionalProperties adsAdditionalProperties;

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public Date getPublished() {
        return published;
    }

    void setPublished(Date published) {
        this.published = published;
    }

    /**
     * @return the last modified date
     */
    public Date getLmt() {
        return lmt;
    }

    void setLmt(Date lmt) {
        this.lmt = lmt;
    }

    public boolean isShowdisplaydate() {
        return showdisplaydate;
    }

    void setShowdisplaydate(boolean showdisplaydate) {
        this.showdisplaydate = showdisplaydate;
    }

    public TrackingInfo getOmniture() {
        return omniture;
    }

    void setOmniture(TrackingInfo omniture) {
        this.omniture = omniture;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getSlugId() {
        return slugId;
    }

    public String getSourceid() {
        return sourceid;
    }

    public String getSourceSection() {
        return sourceSection;
    }

    public String getAdKey() {
        return adKey;
    }

    void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public AttachedImage[] getImages() {
        return images;
    }

    void setImages(AttachedImage[] images) {
        this.images = images;
    }

    public Item[] getItems() {
        return items;
    }

    public void setItems(Item[] items) {
        this.items = items;
    }

    public Author[] getAuthors() {
        return authors;
    }

    void setAuthors(Author[] authors) {
        this.authors = authors;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public AdsAdditionalProperties getAdsAdditionalProperties() {
        return adsAdditionalProperties;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Only the scalar identity and URL fields are printed; the images, items and authors arrays
     * and the ad data are left out.
     */
    @Override
    public String toString() {
        return "NativeContent{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", published=" + published +
                ", lmt=" + lmt +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    public String getSectionColor() {
        return sectionColor;
    }

    public void setSectionColor(String sectionColor) {
        this.sectionColor = sectionColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    /**
     * The path is opened as a plain file, and try-with-resources closes the stream even when parse
     * throws; IOUtils.toString(InputStream) decodes with the platform default charset.
     */
    public static NativeContent parseFromFileMetaPath(String fileMeta) throws IOException {
        try (final FileInputStream fis = new FileInputStream(fileMeta)) {
            final String json = IOUtils.toString(fis);
            return NativeContent.parse(json);
        }
    }

    public String getCommercialNode() {
        return commercialNode;
    }

    public String getSocialImage() {
        return socialImage;
    }

    public void setSocialImage(String socialImage) {
        this.socialImage = socialImage;
    }

    public String getContentRestrictionCode() {
        return content_restriction_code;
    }

    /**
     * Protected so subclasses can read it; its JSON value is what the deserializer uses to choose
     * the subclass.
     */
    protected String type;
    private String id;
    private String title;
    private Date published;
    private Date lmt;
    private boolean showdisplaydate;
    private TrackingInfo omniture;
    private String socialImage;
    /**
     * The JSON keys are all lowercase, so each camelCase field needs an explicit name.
     */
    @SerializedName("sourceurl")
    private String sourceUrl = null;
    @SerializedName("shareurl")
    private String shareUrl = null;
    @SerializedName("contenturl")
    private String contentUrl = null;
    @SerializedName("slug")
    private String slugId = null;
    @SerializedName("sourceid")
    private String sourceid;
    @SerializedName("sourcesection")
    private String sourceSection;
    /**
     * Gson accepts either "adkey" or "adKey"; if both appear, the one processed last is kept.
     */
    @SerializedName(value = "adkey", alternate = {"adKey"})
    private String adKey = null;
    @SerializedName("adconfig")
    private AdConfig adConfig = null;
    /**
     * These stay null when the key is absent, so callers must check for null before indexing. For
     * galleries, the deserializer replaces items with a one-element array.
     */
    private AttachedImage[] images = null;
    private Item[] items = null;
    private Author[] authors = null;
    @SerializedName("commercialnode")
    private String commercialNode = null;

}

/*
 * Holds fields that Gson decodes from a content JSON object. They cover post data (ids, text,
 * counts, user, media entities) and embed data (provider, author, html, size, thumbnail). Numeric
 * fields are stored as Float, and their getters convert them to Integer or return null when the
 * key was absent. Only setProviderName writes a field after decoding, and it is package-private.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public class Content {

    /**
     * SerializedName maps snake_case JSON keys onto these camelCase fields. Unannotated fields use
     * their own names as keys.
     */
    @SerializedName("extended_entities")
    private Entities extendedEntities;

    @SerializedName("id_str")
    private String idStr;

    /**
     * id and idStr come from the separate keys "id" and "id_str", and neither is derived from the
     * other.
     */
    private String id;

    /**
     * Counts and sizes are Float so that decimal JSON numbers decode. Their getters truncate
     * toward zero, e.g. 12.9 gives 12.
     */
    @SerializedName("retweet_count")
    private Float retweetCount;

    @SerializedName("favorite_count")
    private Float favoriteCount;

    private Entities entities;

    private User user;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("full_text")
    private String fullText;

    private String text;

    @SerializedName("media_id")
    private String mediaId;

    private String url;

    @SerializedName("contenturl")
    private String contentUrl;

    @SerializedName("author_id")
    private String authorId;

    @SerializedName("author_url")
    private String authorUrl;

    @SerializedName("provider_name")
    private String providerName;

    @SerializedName("thumbnail_height")
    private Float thumbnailHeight;

    private Float height;

    private String html;

    private Float width;

    private String version;

    private String title;

    @SerializedName("provider_url")
    private String providerUrl;

    @SerializedName("author_name")
    private String authorName;

    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    private String type;

    @SerializedName("thumbnail_width")
    private Float thumbnailWidth;

    public Entities getExtendedEntities() {
        return extendedEntities;
    }

    public String getIdStr() {
        return idStr;
    }

    public String getId() {
        return id;
    }

    /**
     * A Float holds integers exactly only up to 16777216, so a larger count loses precision, e.g.
     * 16777217 reads back as 16777216.
     */
    public Integer getRetweetCount() {
        return retweetCount == null ? null : retweetCount.intValue();
    }

    public Integer getFavoriteCount() {
        return favoriteCount == null ? null : favoriteCount.intValue();
    }

    /**
     * Returns the field mapped from "entities", not from "extended_entities". getExtendedEntities
     * returns the latter.
     */
    public Entities getEntries() {
        return entities;
    }

    public User getUser() {
        return user;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFullText() {
        return fullText;
    }

    public String getText() {
        return text;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getUrl() {
        return url;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getProviderName() {
        return providerName;
    }

    /**
     * height and width carry no annotation, so they match the JSON keys "height" and "width"
     * directly.
     */
    public Integer getHeight() {
        return height == null ? null : height.intValue();
    }

    public Integer getThumbnailHeight() {
        return thumbnailHeight == null ? null : thumbnailHeight.intValue();
    }

    public String getHtml() {
        return html;
    }

    public Integer getWidth() {
        return width == null ? null : width.intValue();
    }

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getProviderUrl() {
        return providerUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getType() {
        return type;
    }

    public Integer getThumbnailWidth() {
        return thumbnailWidth == null ? null : thumbnailWidth.intValue();
    }

    /**
     * Package-private, so only classes in this package can overwrite the provider name after
     * decoding.
     */
    void setProviderName(String providerName) {
        this.providerName = providerName;
    }
}

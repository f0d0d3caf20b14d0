/*
 * Data holder for an embedded post, adding its text, counters, a media url and author details to
 * its PlayableMediaItem base. Every field is a plain value set through its setter and returned
 * unchanged; nothing is derived, parsed or checked.
 */
package com.evrerel.flagship.features.articles.models;

/**
 * An embedded tweet; when the tweet carries a video it is played like other playable media.
 */
public class TwitterItem extends PlayableMediaItem {
    /**
     * Kept as the raw string it arrives in; nothing here turns it into a date.
     */
    private String createdAt;
    /**
     * Counters are ints that default to 0, so a count that was never set cannot be told apart from
     * a real 0.
     */
    private int favoriteCount;
    /**
     * The id is held only as text; no numeric form is kept or compared.
     */
    private String idStr;
    private String mediaUrl;
    private int retweetCount;
    private String text;
    /**
     * userId, userName and userScreenName are independent fields, and none is derived from
     * another.
     */
    private String userId;
    private String profileImageUrl;
    private String userName;
    private String userScreenName;

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getIdStr() {
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getRetweetCount() {
        return retweetCount;
    }

    public void setRetweetCount(int retweetCount) {
        this.retweetCount = retweetCount;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserScreenName() {
        return userScreenName;
    }

    public void setUserScreenName(String userScreenName) {
        this.userScreenName = userScreenName;
    }
}

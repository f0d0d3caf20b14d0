/*
 * Plain mutable holder for one row of saved or read articles: each text field and the int layout
 * type is set and read through its own getter and setter, with no checks or defaults beyond Java's
 * nulls and zero.
 */
package com.evrerel.flagship.features.articles.models;

/**
 * A saved or read article as listed in My Post. type is 0 for a row with an image, 1 without.
 */
public class UserArticleStatus {

    /**
     * This enum is not referenced by any field or method of this class, so the row's layout type
     * and this kind are kept apart.
     */
    public enum Type {
        FAVORITE,
        READING_HISTORY
    }

    private String articleUrl;
    private String headline;
    private String byLine;
    private String timeStamp;
    private String summary;
    private String imageUrl;
    private int type;

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getByLine() {
        return byLine;
    }

    public void setByLine(String byLine) {
        this.byLine = byLine;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted here; nothing in this class restricts it to the two layout values.
     */
    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Article date row; subtype is a free string kept alongside the timestamp and is never checked.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/**
 * Publish date in epoch milliseconds; 0 means no date.
 */
public class DateModel extends ArticleModelItem {
    /**
     * A primitive long, so a date that was never set reads as 0, which is the no-date case.
     */
    private long content;
    private String subtype;

    public long getContent() {
        return content;
    }

    public void setContent(long content) {
        this.content = content;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }
}

/*
 * Article text block with content, mime and subType strings, each stored and returned unchanged.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/**
 * A block of article text; mime tells plain text from html.
 */
public class TextItem extends ArticleModelItem {
    /**
     * Null until set; nothing here supplies a default.
     */
    private String content;
    private String mime;
    /**
     * Kept beside mime and never checked against it.
     */
    private String subType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}

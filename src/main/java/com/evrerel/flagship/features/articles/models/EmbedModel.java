/*
 * Article row for embedded content: four plain string fields set through setters and returned
 * unchanged, with no checks between them.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/**
 * Embedded web content; content holds the embed code or url, subType the provider.
 */
public class EmbedModel extends ArticleModelItem {
    private String content;
    /**
     * type, mime and subType are independent; nothing here keeps one consistent with another.
     */
    private String type;
    /**
     * Any string is accepted, null included.
     */
    private String mime;
    private String subType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

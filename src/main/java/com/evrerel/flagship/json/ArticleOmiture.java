/*
 * Immutable, serializable record of five strings about an article: page name, channel, content
 * type, source and author. They are set once in the constructor and only read afterwards.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class ArticleOmiture implements Serializable {

    private final String pageName;
    private final String channel;
    private final String contentType;
    private final String contentSource;
    private final String contentAuthor;

    /**
     * Arguments are stored as given, with no null or empty checks.
     */
    public ArticleOmiture(String pageName, String channel, String contentType, String contentSource, String contentAuthor) {
        this.pageName = pageName;
        this.channel = channel;
        this.contentType = contentType;
        this.contentSource = contentSource;
        this.contentAuthor = contentAuthor;
    }

    public String getPageName() {
        return pageName;
    }

    public String getChannel() {
        return channel;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentSource() {
        return contentSource;
    }

    public String getContentAuthor() {
        return contentAuthor;
    }
}

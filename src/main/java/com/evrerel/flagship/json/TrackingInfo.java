/*
 * A read-only bag of page-tracking values for one content item; with no setters, each field comes
 * from deserialization or keeps its default of null, or 0 for numberOfChars.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;
import java.util.List;

/**
 * Omniture page data sent with a content item.
 */
public class TrackingInfo implements Serializable {
    private String pageName;
    private String channel;
    private String contentType;
    private String contentSource;
    private String contentSubsection;
    private String contentAuthor;
    private String contentId;
    private String contentURL;
    private String blogName;
    private String pageFormat;
    private String searchKeywords;
    private String interfaceType;
    private String directory;
    /**
     * The getter hands out this list itself, not a copy, and it is null when the value is absent.
     */
    private List<String> keywords;
    /**
     * A primitive int, so a missing value reads as 0 rather than null, unlike the String fields.
     */
    private int numberOfChars;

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

    public String getContentSubsection() {
        return contentSubsection;
    }

    public String getContentAuthor() {
        return contentAuthor;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentURL() {
        return contentURL;
    }

    public String getBlogName() {
        return blogName;
    }

    public String getPageFormat() {
        return pageFormat;
    }

    /**
     * A single string, separate from the keywords list.
     */
    public String getSearchKeywords() {
        return searchKeywords;
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public String getDirectory() {
        return directory;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public int getNumberOfChars() {
        return numberOfChars;
    }
}

/*
 * Immutable index entry that pairs a content URL with a position number and an lmt value, all
 * fixed at construction.
 */
package com.evrerel.flagship.json;

public class IndexItem {
    private final long lmt;
    private final String contentUrl;
    private final int index;

    public IndexItem(long lmt, String contentUrl, int index) {
        this.lmt = lmt;
        this.contentUrl = contentUrl;
        this.index = index;
    }

    public long getLmt() {
        return lmt;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getIndex() {
        return index;
    }
}

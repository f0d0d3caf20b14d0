package com.lorvalor.android.wapocontent;

import java.util.Date;

/**
 * One article marked read: its url, the article date it was read at, and when (epoch millis).
 */
public class ReadIndicatorDataHolder {
    private final String readArticleUrl;
    private final Date date;
    private final long readTime;

    public ReadIndicatorDataHolder(String readArticleUrl, Date date, long readTime) {
        this.readArticleUrl = readArticleUrl;
        this.date = date;
        this.readTime = readTime;
    }

    public String getReadArticleUrl() {
        return readArticleUrl;
    }

    public Date getDate() {
        return date;
    }

    public long getReadTime() {
        return readTime;
    }
}

/*
 * Article row for sponsor text in content and its link in targetUrl; both setters accept any
 * value, null included.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class SponsorModel extends ArticleModelItem {
    private String content;
    private String targetUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}

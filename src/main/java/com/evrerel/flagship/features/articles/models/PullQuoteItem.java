/*
 * Pull quote content item with content and attribution, whose float position is fixed from a
 * string at construction.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.Utils;

public class PullQuoteItem extends ArticleModelItem {
    private String content;
    private String attribution;
    public int floatPosition;

    public PullQuoteItem(String floatPosition) {
        // Converted by Utils.floatPositionToIntValue, so "left" becomes -1, "right" becomes 1, and
        // null or unknown strings become 0.
        this.floatPosition = Utils.floatPositionToIntValue(floatPosition);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public String getContent() {
        return content;
    }

    public String getAttribution() {
        return attribution;
    }
}

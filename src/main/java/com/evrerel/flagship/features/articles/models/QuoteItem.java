/*
 * Quote content item with content, attribution and a subtype, all set after construction, and a
 * float position fixed when it is built.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.Utils;

public class QuoteItem extends ArticleModelItem {
    private String content;
    private String attribution;
    private String subType;
    public int floatPosition;

    public QuoteItem(String floatPosition) {
        // The match ignores case, so "Right" gives 1, while an unknown value such as "middle"
        // gives 0, the same as center.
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

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}

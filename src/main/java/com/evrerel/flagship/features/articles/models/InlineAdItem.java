package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.AdViewInfo;

/**
 * Wraps the AdViewInfo into an ArticleModelItem so we can mix Ads and native feature items
 * all together in the items of the content.
 */
public class InlineAdItem extends ArticleModelItem {

    /**
     * Despite its name, this field holds the full AdViewInfo rather than a key string.
     */
    private AdViewInfo adKey;

    public InlineAdItem(AdViewInfo adInfo) {
        this.adKey = adInfo;
    }

    public AdViewInfo getAdViewInfo() {
        return adKey;
    }

}

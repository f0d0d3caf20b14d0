/*
 * Holds the ad key and page URL that AdGalleryView needs for one gallery ad request.
 */
package com.dorbeza.fragments;

import com.evrerel.flagship.features.articles.AdViewInfo;

public class AdGalleryViewInfo implements AdViewInfo {

    private final String adKey;
    private final String pageUrl;

    public AdGalleryViewInfo(String adKey, String pageUrl) {
        this.adKey = adKey;
        this.pageUrl = pageUrl;
    }

    @Override
    public int getType() {
        // Always reports type 0.
        return 0;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getPageUrl() {
        return pageUrl;
    }
}

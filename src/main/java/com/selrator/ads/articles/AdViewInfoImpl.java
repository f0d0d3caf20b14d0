/*
 * Immutable holder for one ad slot, created by WlAdInjector and read by AdBigBoxView.bind:
 * position index, key suffix, targeting map, content URL and an AdType ordinal. The map reference
 * is stored as given, so later changes to that map are visible through it.
 */
package com.selrator.ads.articles;

import com.evrerel.flagship.features.articles.AdViewInfo;

import java.util.Map;

public class AdViewInfoImpl implements AdViewInfo {
    private final int adPos;
    private final String adKey;
    private final String contentUrl;
    private final Map<String, String> adTargetsMap;
    private final int type;

    /**
     * Defaults the type to the INLINE ordinal.
     */
    AdViewInfoImpl(final int pos, final String adKey, final Map<String, String> adTargetsMap, final String contentUrl) {
        this(pos, adKey, adTargetsMap, contentUrl, AdType.INLINE.ordinal());
    }

    AdViewInfoImpl(final int pos, final String adKey, final Map<String, String> adTargetsMap, final String contentUrl, final int type) {
        this.adPos = pos;
        this.adKey = adKey;
        this.adTargetsMap = adTargetsMap;
        this.contentUrl = contentUrl;
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    public int getPos() {
        return adPos;
    }

    public String getAdKey(){
        return adKey;
    }

    public Map<String, String> getAdTargetsMap(){
        return adTargetsMap;
    }

    public String getContentUrl(){ return contentUrl; }
}

/*
 * Footer advert contract: reload for a content URL and ad unit, show or hide, release.
 */
package com.evrerel.flagship.features.articles.recycler;

public interface FooterAd {
    void refresh(String contentUrl, String adUnitId);
    void setViewVisibility(boolean visible);
    void release();
}

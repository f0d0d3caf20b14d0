/*
 * Declares how a footer ad is shown or hidden, refreshed by ad key, and released.
 */
package com.evrerel.flagship.features.sections;

public interface FooterAd {

    void setViewVisibility(boolean visible);

    void refresh(String adKey);

    void release();
}

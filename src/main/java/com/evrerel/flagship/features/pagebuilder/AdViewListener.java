/*
 * Receives ad impression, click and close callbacks; click and close carry the ad id.
 */
package com.evrerel.flagship.features.pagebuilder;

public interface AdViewListener {

    void onAdImpression();

    void onAdClicked(String adId);

    void onAdClosed(String adId);
}

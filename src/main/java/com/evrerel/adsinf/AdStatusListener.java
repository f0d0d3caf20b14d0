/*
 * Ad status callbacks with empty default bodies, so a subclass overrides only the events it needs.
 */
package com.evrerel.adsinf;

public abstract class AdStatusListener {
    public void onAdLoaded() {}

    public void onAdImpression() {}
    public void onAdFailedToLoad(int errCode) {}
    public void onAdOpened() {}
    public void onAdClicked() {}
    public void onAdLeftApplication() {}
    public void onAdClosed() {}
}

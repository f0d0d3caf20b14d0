/*
 * Carries four video ad flags; with no setters or constructor arguments, they read false unless
 * filled in by reflective deserialization.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

/**
 * Video ad settings of a content item.
 */
public class AdConfig implements Serializable {
    private boolean forceAd;
    private boolean autoPlayPreroll;
    private boolean playAds;
    private boolean playVideoAds;

    public boolean isForceAd() {
        return forceAd;
    }

    public boolean isAutoPlayPreroll() {
        return autoPlayPreroll;
    }

    public boolean isPlayAds() {
        return playAds;
    }

    public boolean isPlayVideoAds() {
        return playVideoAds;
    }
}

package com.evrerel.adsinf.publisher;

/**
 * Supplies the ad unit id, or the parts BannerAds builds one from.
 */
public interface IPublisher {

    String getPublisherId();

    String getAdUnitId();

    String getAdKey();

    String getAdKeyRootPathForMob();

    String getAdKeyRootPathForTab();
}

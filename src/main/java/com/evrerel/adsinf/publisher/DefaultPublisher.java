/*
 * Implements IPublisher by looking up each value in the app's string resources through the Context
 * passed to the constructor. Every getter reads its resource again on each call, so nothing is
 * cached and a resource that varies by configuration is picked up on the next call.
 */
package com.evrerel.adsinf.publisher;

import android.content.Context;

import com.evrerel.adsinf.R;

/**
 * Reads the publisher values from the app's string resources.
 */
public class DefaultPublisher implements IPublisher {

    /**
     * Used for every lookup; a null context makes each getter throw.
     */
    private final Context context;

    public DefaultPublisher(Context context) {
        this.context = context;
    }

    @Override
    public String getPublisherId() {
        return context.getString(R.string.ad_publisher_id);
    }

    @Override
    public String getAdUnitId() {
        return context.getString(R.string.ad_unit_id);
    }

    @Override
    public String getAdKey() {
        return context.getString(R.string.ad_key);
    }

    @Override
    public String getAdKeyRootPathForMob() {
        return context.getString(R.string.ad_key_mob_root_path);
    }

    @Override
    public String getAdKeyRootPathForTab() {
        return context.getString(R.string.ad_key_tab_root_path);
    }
}

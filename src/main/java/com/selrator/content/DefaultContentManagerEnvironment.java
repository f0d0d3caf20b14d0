/*
 * Answers connectivity questions for content sync. Wi-Fi state comes from a reachability check on
 * the context, and cellular sync is refused.
 */
package com.selrator.content;

import android.content.Context;

import com.evrerel.android.commons.util.ReachabilityUtil;

public class DefaultContentManagerEnvironment implements ContentManagerEnvironment {
    private final Context context;

    public DefaultContentManagerEnvironment(Context context) {
        this.context = context;
    }

    @Override
    public boolean isOnWiFi() {
        return ReachabilityUtil.isOnWiFi(context);
    }

    @Override
    public boolean canSyncOnCellular() {
        // This is a fixed false, so with this environment sync gates depend on Wi-Fi alone.
        return false;
    }
}

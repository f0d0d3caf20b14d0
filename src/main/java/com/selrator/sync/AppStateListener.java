/*
 * Counts activities that have been started but not yet stopped, using one static counter shared by
 * every instance. Each change to the count is also saved through SyncSettings, so code that only
 * has a Context can tell foreground from background. onApplicationResume runs when the count goes
 * from 0 to 1, and onApplicationPause runs when it drops back to 0.
 */
package com.selrator.sync;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public abstract class AppStateListener implements Application.ActivityLifecycleCallbacks {

    private final SyncSettings syncSettings;

    public AppStateListener(SyncSettings syncSettings) {
        this.syncSettings = syncSettings;
    }

    /**
     * The counter is static, so it is shared by all listeners. It counts started activities, not
     * resumed ones, despite its name.
     */
    private static int resumedActivitiesCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: the first start goes from 0 to 1, stores 1 and fires the resume hook; a second
        // start stores 2 and fires nothing.
        int count = ++resumedActivitiesCount;
        syncSettings.setLiveActivityCount(activity, count);
        if (resumedActivitiesCount == 1) {
            onApplicationResume(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the last activity stops, the stored count becomes 0, which getSyncCycle and
        // canSyncSection read as background.
        final int count = --resumedActivitiesCount;
        syncSettings.setLiveActivityCount(activity, count);
        if (resumedActivitiesCount == 0) {
            onApplicationPause(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    abstract protected void onApplicationPause(Activity activity);

    abstract protected void onApplicationResume(Activity activity);
}

/*
 * Holds sync state and user preferences. The live activity count, background sync period and last
 * download time go in a private named preferences file. The offline-reading, Wi-Fi-only,
 * per-section, image and defaults-configured flags go in the app's default shared preferences.
 * getDefaultInstance throws until setDefaultInstance has been called. getSyncCycle combines the
 * stored values into a sync period, and canSyncSection is the per-section policy that subclasses
 * override.
 */
package com.selrator.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selrator.content.ContentManagerEnvironment;
import com.evrerel.android.commons.util.ReachabilityUtil;

public class SyncSettings {

    /**
     * A plain static field with no synchronization; passing null to setDefaultInstance makes
     * getDefaultInstance throw again.
     */
    private static SyncSettings instance;

    public static SyncSettings getDefaultInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must set the default instance first");
        }
        return instance;
    }

    public static void setDefaultInstance(SyncSettings syncSettings) {
        instance = syncSettings;
    }

    /**
     * The first three keys are read from prefFileName; the other keys are read from the default
     * shared preferences.
     */
    public static final String PREF_ACTIVITY_COUNT = "LIVE_ACTIVITY_COUNT";
    public static final String PREF_SYNC_PERIOD = "SYNC_PERIOD";
    public static final String PREF_LAST_DOWNLOADED_TIME = "LAST_DOWNLOADED_TIME";
    public static final String PREF_ENABLE_OFFLINE_READING = "prefOfflineReading";
    public static final String PREF_OFFLINE_DOWNLOAD_ON_WIFI = "prefDownloadOnWifi";
    public static final String PREF_OFFLINE_CACHE_SECTIONS = "prefCatOfflineSections";
    public static final String PREF_PREFETCH_IMAGES = "prefDownloadImages";


    private final String prefFileName;

    public SyncSettings(String prefFileName) {
        this.prefFileName = prefFileName;
    }

    /**
     * Returns 0 when the count was never written, so the app counts as being in the background.
     */
    public int getLiveActivityCount(Context context) {
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getInt(PREF_ACTIVITY_COUNT, 0);
    }

    public void setLiveActivityCount(Context context, int activityCount) {
        SharedPreferences.Editor edit =
                context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        edit.putInt(PREF_ACTIVITY_COUNT, activityCount);
        // apply writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        edit.apply();
    }


    /**
     * Returns -1 when no period was stored, which getSyncCycle treats as not set manually.
     */
    public long getBackgroundSyncPeriod(Context context) {
        long res = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getLong(PREF_SYNC_PERIOD, -1);
        return res;
    }

    public void putBackgroundSyncPeriod(Context context, int syncPeriodInSec) {
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Multiplies in long so large values cannot overflow an int. Example: 900 gives 900000 ms,
        // 0 stays 0 (background sync disabled) and any negative value becomes -1 (unset).
        long syncPeriod = syncPeriodInSec >= 0 ? (syncPeriodInSec * 1000L) : -1;
        edit.putLong(PREF_SYNC_PERIOD, syncPeriod);
        edit.apply();
    }

    /**
     * Returns milliseconds between syncs, or 0 for no sync. In the foreground it returns
     * autoFetchIntervalSync unchanged. In the background it returns 0 when the stored period is 0
     * or the network check fails. Otherwise it returns the stored period, or syncDefaultPeriod
     * when none is stored.
     */
    public long getSyncCycle(Context context, long autoFetchIntervalSync,
                             long syncDefaultPeriod, boolean ignoreNetwork, boolean allowedToSync) {
        int count = getLiveActivityCount(context);
        boolean isInBackground = !(count > 0);
        long backgroundSyncPeriod = getBackgroundSyncPeriod(context);
        long syncCycle = isInBackground ? backgroundSyncPeriod : autoFetchIntervalSync;

        if (isInBackground && syncCycle == 0) {
            //in background auto fetch disabled
            return 0;
        }

        //no auto fetch allowed in the background on the current network
        if (isInBackground
                && !(ignoreNetwork && ReachabilityUtil.isOnWiFi(context))
                && !(ignoreNetwork && allowedToSync)) {
            // This check passes only when ignoreNetwork is true and the device is on Wi-Fi or
            // allowedToSync is true; with ignoreNetwork false, the background always gets 0.
            return 0;
        }

        if (!isInBackground) {
            return syncCycle;
        }

        // if not set manually, then set the default cycle

        if (backgroundSyncPeriod != -1) {
            return backgroundSyncPeriod;
        }

        // Example: in the background, with ignoreNetwork and allowedToSync both true and a stored
        // period of -1, the result is syncDefaultPeriod.
        return syncDefaultPeriod;
    }

    public boolean isOfflineReadingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ENABLE_OFFLINE_READING, false);
    }

    /**
     * Defaults to true, so until the user changes it, offline downloads need Wi-Fi.
     */
    public boolean isDownloadOnlyOnWifiEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_OFFLINE_DOWNLOAD_ON_WIFI, true);
    }

    /**
     * The section name itself is the preference key; a section counts as disabled until it has
     * been set.
     */
    public boolean isSectionEnabled(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public void setSectionEnabled(Context context, String key, boolean isEnabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, isEnabled).apply();
    }

    /**
     * Boxed Long; the value is -1 when nothing has been recorded.
     */
    public Long getLastDownloadedTime(Context context) {
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getLong(PREF_LAST_DOWNLOADED_TIME, -1L);
    }

    /**
     * putLong unboxes time, so passing null throws NullPointerException.
     */
    public void updateLastDownloadedTime(Context context, Long time) {
        context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .edit()
                .putLong(PREF_LAST_DOWNLOADED_TIME, time)
                .apply();
    }

    /**
     * The base policy refuses every section; subclasses such as OfflineModeSyncSettings replace
     * it.
     */
    public SyncSectionParams canSyncSection(String section, Context context, ContentManagerEnvironment contentManagerEnvironment) {
        return SyncSectionParams.nothing();
    }

    public boolean isDefaultsConfigured(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_DEFAULTS_SYNC_CONFIGURED, false);
    }

    public void setDefaultsConfigured(Context context, boolean isEnabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_DEFAULTS_SYNC_CONFIGURED, isEnabled).apply();
    }

    private static final String PREF_DEFAULTS_SYNC_CONFIGURED = "prefDefaultsSyncConfigured";
    public boolean isPrefetchImagesAllowed(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(PREF_PREFETCH_IMAGES, false);
    }

    /**
     * Immutable. Only a full sync prefetches the section's articles.
     */
    public static class SyncSectionParams {
        public final boolean canSyncSection;
        public final boolean canPrefetchImages;
        public final boolean canPrefetchArticles;

        public SyncSectionParams(boolean canSyncSection, boolean canPrefetchImages, boolean canPrefetchArticles) {
            this.canSyncSection = canSyncSection;
            this.canPrefetchImages = canPrefetchImages;
            this.canPrefetchArticles = canPrefetchArticles;
        }

        public static SyncSectionParams nothing() {
            return new SyncSectionParams(false, false, false);
        }

        public static SyncSectionParams full(boolean canPrefetchImages) {
            return new SyncSectionParams(true, canPrefetchImages, true);
        }

        /**
         * Syncs the section but prefetches neither its articles nor its images.
         */
        public static SyncSectionParams sectionTextOnly() {
            return new SyncSectionParams(true, false, false);
        }
    }

}

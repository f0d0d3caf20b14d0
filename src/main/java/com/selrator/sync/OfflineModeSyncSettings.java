/*
 * Decides how much a sync may fetch for one section. The choice depends on whether any activity is
 * live, using the count that AppStateListener stores, and on the offline-reading, section,
 * Wi-Fi-only and image preferences. In the foreground with offline reading off, an enabled section
 * gets text only. Every other case goes through the background rules: offline reading, the section
 * and the network check must all pass before a full sync is granted.
 */
package com.selrator.sync;

import android.content.Context;

import com.selrator.content.ContentManagerEnvironment;

public class OfflineModeSyncSettings extends SyncSettings {


    private static final String TAG = "OfflineModeSyncSettings";
    public static final boolean D = false;

    public OfflineModeSyncSettings(String offlineModePrefsFile) {
        super(offlineModePrefsFile);
    }


    @Override
    public SyncSectionParams canSyncSection(String section, Context context, ContentManagerEnvironment contentManagerEnvironment) {
        int activityCount = getLiveActivityCount(context);
        // A stored count of zero, which is also the default when it was never written, selects the
        // background rules.
        if (activityCount == 0) {
            return syncInBackground(context, section, contentManagerEnvironment);
        }
        return syncInForeground(context, section, contentManagerEnvironment);
    }

    private SyncSectionParams syncInForeground(Context context, String section, ContentManagerEnvironment contentManagerEnvironment) {
        // With offline reading on, the foreground case uses the same checks as the background
        // case, so network settings can still give nothing.
        if (isOfflineReadingEnabled(context)) {
            return syncInBackground(context, section, contentManagerEnvironment);
        }
        if (isSectionEnabled(context, section)) {
            return SyncSectionParams.sectionTextOnly();
        }
        return SyncSectionParams.nothing();
    }

    private SyncSectionParams syncInBackground(Context context, String section, ContentManagerEnvironment contentManagerEnvironment) {
        if (isOfflineReadingEnabled(context) &&
                isSectionEnabled(context, section) &&
                canRunAccordingToSettings(contentManagerEnvironment, context)) {
            return SyncSectionParams.full(isPrefetchImagesAllowed(context));
        }
        return SyncSectionParams.nothing();
    }

    private boolean canRunAccordingToSettings(ContentManagerEnvironment contentManagerEnvironment,
                                              Context context) {
        // Example: off Wi-Fi, with Wi-Fi-only at its default of true, this gives false, so no full
        // sync is granted.
        return contentManagerEnvironment.isOnWiFi() || !isDownloadOnlyOnWifiEnabled(context);
    }
}

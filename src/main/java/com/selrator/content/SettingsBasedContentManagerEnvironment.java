/*
 * Keeps the inherited Wi-Fi check but ties cellular sync to the user's sync settings.
 */
package com.selrator.content;

import android.content.Context;

import com.selrator.sync.SyncSettings;

public class SettingsBasedContentManagerEnvironment extends DefaultContentManagerEnvironment {

    private final SyncSettings syncSettings;
    private final Context context;

    public SettingsBasedContentManagerEnvironment(Context context, SyncSettings syncSettings) {
        super(context);
        this.syncSettings = syncSettings;
        this.context = context;
    }

    @Override
    public boolean canSyncOnCellular() {
        // Cellular is allowed only when offline reading is on and Wi-Fi-only downloading is off.
        // For example, offline reading on and Wi-Fi-only on gives false.
        return syncSettings.isOfflineReadingEnabled(context) &&
                !syncSettings.isDownloadOnlyOnWifiEnabled(context);
    }
}

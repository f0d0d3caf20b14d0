/*
 * Creates the SyncAdapter once per process under a static lock, then returns that adapter's binder
 * on every bind. Services created later in the same process reuse it.
 */
package com.selrator.sync.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system's SyncManager the one {@link SyncAdapter} of the process.
 */
public class SyncService extends Service {
    private static final Object LOCK = new Object();
    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * Relies on onCreate having run first, which sets syncAdapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}

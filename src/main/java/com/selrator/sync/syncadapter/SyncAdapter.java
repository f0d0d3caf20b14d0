/*
 * Runs on the sync thread that the framework starts and passes the work to the Syncer supplied by
 * the Application. When the Application does not implement SyncerProvider, the sync does nothing.
 * Any Throwable thrown by the Syncer is logged and swallowed, and nothing is written to
 * syncResult, so the framework is never told that the sync failed.
 */
package com.selrator.sync.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.selrator.sync.Syncer;
import com.selrator.sync.SyncerProvider;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "SyncAdapter";

    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult
    ) {
        Context applicationContext = getContext().getApplicationContext();
        // Only an Application that implements SyncerProvider can supply the Syncer; otherwise the
        // method returns without syncing.
        if (applicationContext instanceof SyncerProvider) {
            SyncerProvider provider_ = (SyncerProvider) applicationContext;
            Syncer syncer = provider_.getSyncer();
            try {
                // Passes the adapter's own context rather than the application context that was
                // checked above.
                syncer.sync(getContext(), extras);
            } catch (Throwable e) {
                Log.e(TAG, "onPerformSync failed with exception", e);
            }
        }
    }

    @Override
    public void onSecurityException(Account account, Bundle extras, String authority, SyncResult syncResult) {
        super.onSecurityException(account, extras, authority, syncResult);
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
    }
}

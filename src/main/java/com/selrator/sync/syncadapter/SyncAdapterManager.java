/*
 * Implements SyncManager on top of Android's account-based sync framework. The constructor reads
 * the account type and authority from resources, registers an account without a password named
 * applicationId, and requests a one-off sync at once. setPeriodic and cancel switch syncability,
 * automatic sync and the periodic schedule for that account and authority. Every framework call is
 * wrapped so that failures are only logged, so callers see no error and getPeriodicSync returns 0.
 */
package com.selrator.sync.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.os.Bundle;
import android.util.Log;

import com.selrator.content.R;
import com.selrator.sync.SyncManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SyncAdapterManager implements SyncManager {
    public static final String TAG = "SyncAdapterManager";

    private final String accountType;
    private final String authority;
    private Account account;

    public SyncAdapterManager(Context context, String applicationId) {
        // accountType must be set before createSyncAccount runs, and authority before sync,
        // because both are read there.
        accountType = context.getString(R.string.sync_adapter_account);
        authority = context.getString(R.string.sync_adapter_authority);
        account = createSyncAccount(context, applicationId);
        // Every construction requests an immediate sync, separate from any periodic schedule.
        sync();
    }

    private Account createSyncAccount(Context context, String applicationId) {
        // Create the account type and default account
        Account newAccount = new Account(
                applicationId, accountType);
        try {
            // Get an instance of the Android account manager
            AccountManager accountManager =
                    (AccountManager) context.getSystemService(
                            Context.ACCOUNT_SERVICE);
            /*
             * Add the account and account type, no password or user data
             */
            accountManager.addAccountExplicitly(newAccount, null, null);
        } catch (Throwable e) {
            Log.e(TAG, "Can not create account", e);
        }
        // The Account is returned even if adding it failed; later calls use it either way.
        return newAccount;
    }


    @Override
    public void setPeriodic(long interval) {
        try {
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);
            // Milliseconds are cut down to whole seconds: 90500 gives 90, and any value under 1000
            // gives 0.
            if (interval > 0) {
                ContentResolver.addPeriodicSync(
                        account,
                        authority,
                        Bundle.EMPTY,
                        TimeUnit.MILLISECONDS.toSeconds(interval)
                );
            } else {
                // A zero or negative interval removes the schedule but leaves the account syncable
                // and automatic sync on.
                ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Can not set sync", e);
        }
    }

    @Override
    public void cancel() {
        try {
            // Undoes all three settings made by setPeriodic.
            ContentResolver.setIsSyncable(account, authority, 0);
            ContentResolver.setSyncAutomatically(account, authority, false);
            ContentResolver.removePeriodicSync(
                    account,
                    authority,
                    Bundle.EMPTY
            );
        } catch (Throwable e) {
            Log.e(TAG, "Can not cancel sync", e);
        }
    }

    @Override
    public long getPeriodicSync() {
        try {
            List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, authority);
            if (syncs == null || syncs.isEmpty()) {
                return 0;
            }
            // Only the first scheduled entry is read; any others are ignored.
            PeriodicSync sync = syncs.get(0);
            if (sync == null) {
                return 0;
            }
            // The framework stores the period in seconds, so 3600 becomes 3600000 ms.
            return TimeUnit.SECONDS.toMillis(sync.period);
        } catch (Throwable e) {
            Log.e(TAG, "Can not read sync settings", e);
        }
        return 0;
    }

    @Override
    public void sync() {
        try {
            // Requests a sync with empty extras, which reach Syncer.sync through onPerformSync.
            ContentResolver.requestSync(account, authority, Bundle.EMPTY);
        } catch (Throwable e) {
            Log.e(TAG, "Can not start sync", e);
        }
    }

}

/*
 * Checks that the sync adapter's onPerformSync runs the app's syncer to completion, judged by the
 * log line the syncer writes.
 */
package com.selrator;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.dorbeza.AppTest;
import com.selrator.sync.syncadapter.SyncAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The system's sync call reaches the app's syncer, which syncs the sections from the server. */
public class SyncAdapterTest extends AppTest {

    @Test
    public void performSyncRunsTheAppSyncer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SyncAdapter adapter = new SyncAdapter(app, true);
        Account account = new Account("sync", app.getString(com.dorbeza.R.string.sync_adapter_account));
        // Runs the sync on its own thread rather than the test thread, and waits up to 20 s for
        // that thread to end.
        Thread sync = new Thread(() -> adapter.onPerformSync(account, new Bundle(),
                app.getString(com.dorbeza.R.string.sync_adapter_authority), null, new SyncResult()));
        sync.start();
        assertTrue(waitFor(() -> !sync.isAlive(), 20000));
        // Success is read from ShadowLog: a "sync completed" message under the LatSyncer tag.
        assertTrue(ShadowLog.getLogsForTag("LatSyncer").stream().anyMatch(l -> l.msg.equals("sync completed")));
    }
}

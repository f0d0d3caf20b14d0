package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.dorbeza.stubserver.StubServers;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.selrator.sync.SyncSettings;
import com.selrator.sync.syncadapter.SyncAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicReference;

/** In the background, the periodic sync the app schedules stores its sections' fronts and articles, which then open offline. */
public class BackgroundSyncTest extends AppTest {

    @Test
    public void periodicSyncKeepsSectionsAndArticlesForOffline() {
        LatApp app = (LatApp) RuntimeEnvironment.getApplication();
        // The reader has offline reading on and is on Wi-Fi.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SyncSettings.PREF_ENABLE_OFFLINE_READING, true).apply();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With no screen open the app's start has scheduled its sync every 3 minutes; the system
        // then runs the sync adapter.
        Account account = new Account(app.getString(R.string.app_name), app.getString(R.string.sync_adapter_account));
        String authority = app.getString(R.string.sync_adapter_authority);
        assertEquals(180, ContentResolver.getPeriodicSyncs(account, authority).get(0).period);
        Thread sync = new Thread(() -> new SyncAdapter(app, true).onPerformSync(account, new Bundle(), authority, null, new SyncResult()));
        sync.start();
        assertTrue(waitFor(() -> !sync.isAlive(), 30000));

        StubServers.stop();
        try {
            AtomicReference<PageBuilderAPIResponse> front = new AtomicReference<>();
            app.getContentManager().updatePage("/local", false).subscribe(front::set, e -> { });
            assertTrue(waitFor(() -> front.get() != null, 10000));
            assertEquals("Local", front.get().getName());
            // the article screen asks the network first and gets the synced copy
            View article = ArticlesTest.open(ArticlesTest.host(), ArticlesTest.PARK).getWindow().getDecorView();
            assertTrue(waitFor(() -> {
                ArticlesTest.scrollDown(article);
                return ArticlesTest.shows(article, "voted 6 to 1");
            }, 10000));
        } finally {
            StubServers.start();
        }
    }
}

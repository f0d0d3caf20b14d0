/*
 * Drives the scheduled background download end to end under Robolectric. The test opens an
 * e-edition as a subscriber and fakes a validated Wi-Fi network so the work's network constraint
 * is met. It then schedules the download and polls until the newest published edition is stored
 * with its pages. Next it reschedules with a chosen hour and minute and reads the enqueued work's
 * initial delay straight from WorkManager's database to check when the next run falls. The
 * application class runs first and names the process, so that work is executed at all.
 */
package com.sollario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.dorbeza.AppTest;
import com.dorbeza.TestLatApp;
import com.sollario.timessdk.SdkManagerInstance;
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The scheduled background download (its own class: WorkManager keeps one instance per JVM). The daily
 * ScheduledDownloadWorker enqueues the edition list refresh and then the download of the newest edition.
 */
@Config(application = EditionDownloadWorkerTest.DefaultProcessApp.class)
public class EditionDownloadWorkerTest extends AppTest {

    /** The app in its own (default) process, named as on a device: WorkManager runs work only there. */
    public static class DefaultProcessApp extends TestLatApp {
        @Override
        public void onCreate() {
            // Both the application info and Robolectric's shadow get the package name as the
            // process name. This is done before super.onCreate() so that whatever is set up there
            // already sees the default process name.
            getApplicationInfo().processName = getPackageName();
            ShadowApplication.setProcessName(getPackageName());
            super.onCreate();
        }
    }

    @Test
    public void scheduledWorkDownloadsTheNewestPublishedEdition() throws Exception {
        EditionReadersTest.openEEdition("exampledaily");
        // Set before scheduling: without it the enqueued work would wait on its network constraint
        // and the poll below would time out.
        onValidatedWifi();
        IPublishedEditionsManager editions = SdkManagerInstance.getInstance().getPublishedEditionsManager();
        // With no chosen time (-1, -1) the first run comes soon enough to finish within the
        // 30-second poll. Afterwards exactly one work tagged scheduledDownload must remain, still
        // ENQUEUED for a later run.
        editions.scheduleBackgroundDownload(RuntimeEnvironment.getApplication(), null, -1, -1);
        assertTrue(waitFor(() -> editions.isEditionDownloaded("today-2024-05-01-1") != null, 30000));
        assertEquals(4, editions.isEditionDownloaded("today-2024-05-01-1").getPages().size());
        List<WorkInfo> scheduled = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("scheduledDownload").get();
        assertEquals(1, scheduled.size());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());

        // a chosen time (UTC) sets when the first run is due
        editions.scheduleBackgroundDownload(RuntimeEnvironment.getApplication(), null, 18, 45);
        // Rescheduling can leave earlier work under the same tag in another state, so only the
        // ENQUEUED one is taken.
        WorkInfo next = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("scheduledDownload").get().stream()
                .filter(w -> w.getState() == WorkInfo.State.ENQUEUED).findFirst().get();
        // The initial delay is read from WorkManager's own WorkSpec table. The query runs off the
        // test's thread through supplyAsync, as Room by default refuses queries on the main
        // thread.
        long delay = java.util.concurrent.CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication())
                .getWorkDatabase().workSpecDao().getWorkSpec(next.getId().toString()).initialDelay).get();
        Calendar due = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The delay was fixed at enqueue time, so now plus delay lands on the target plus the time
        // elapsed since. The extra 30 s moves that into the middle of the minute. For example, a
        // target of 18:45:00 with 2 s elapsed gives 18:45:32, still minute 45, where a few
        // milliseconds of rounding could otherwise give 18:44:59.
        due.setTimeInMillis(System.currentTimeMillis() + delay + 30000);
        // A chosen time is due within the next day, never more than 24 h ahead.
        assertTrue(delay <= TimeUnit.DAYS.toMillis(1));
        // Compared as minutes since midnight UTC, so 18:45 is 18*60+45 = 1125.
        assertEquals(18 * 60 + 45, due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE));
    }

    /** The device is on a working (validated) Wi-Fi network, which the workers' network constraint asks for. */
    private static void onValidatedWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the legacy active NetworkInfo and the NetworkCapabilities are set, so a
        // connectivity check through either API sees a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Attached to the active network, so a lookup by getActiveNetwork() finds these
        // capabilities; VALIDATED alongside INTERNET is what marks the network as working.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }
}

/*
 * Tests of incoming pushes. PushSDK.receiveNotification hands each PNNotification to the app,
 * which stores it in PushNotificationService's alerts storage and posts a notification under the
 * push's id. posted reads that notification from Robolectric's NotificationManager shadow, and
 * park finds the stored alert with id 7. The action tests fire a notification's PendingIntents
 * directly and then build the recorded activities themselves, since Robolectric does not launch
 * them.
 */
package com.ixtania.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dorbeza.AppTest;
import com.dorbeza.LatApp;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.MainActivity;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.selrator.articles.ArticlesActivity;
import com.velsarix.android.PushSDK;
import com.velsarix.android.models.PNNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** A push is stored once and posted; its Read / Save actions go through the proxy receiver. */
public class PushTest extends AppTest {

    private static final String URL = "app://news.example.com/story/city-council-vote";
    private static final String PARK = "https://news.example.com/local/city-council-approves-riverside-park";

    private static Notification posted(int id) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(id);
    }

    /**
     * findFirst().get() throws NoSuchElementException if no alert with id 7 is stored, which fails
     * the calling test.
     */
    private static NotificationData park() {
        return PushNotificationService.getInstance().getAlertsStorage().getAll().stream().filter(d -> d.getId() == 7).findFirst().get();
    }

    @Test
    public void receivedPushesAreStoredOnceAndShown() {
        PNNotification push = new PNNotification(7, "Council votes", "City", URL, null, Collections.emptyMap());
        // The same push arrives twice, yet storage and the notification count below each come out
        // at 2, not 3.
        PushSDK.receiveNotification(push);
        PushSDK.receiveNotification(push);
        PushSDK.receiveNotification(new PNNotification(8, "Park plan", "Parks", "app://" + PARK.substring(8), null, Collections.emptyMap()));
        List<NotificationData> stored = PushNotificationService.getInstance().getAlertsStorage().getAll();
        assertEquals(2, stored.size());
        // The store keeps a set: order is not kept.
        NotificationData council = stored.stream().filter(d -> URL.equals(d.getStoryUrl())).findFirst().get();
        assertEquals("TYPE_DEEP_LINK", council.getType());
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());
        assertEquals("Council votes", shadowOf(posted(7)).getContentTitle());
        // Read is action 0 and Save is action 1; the action tests below index the actions this
        // way.
        assertEquals("Read", posted(8).actions[0].title.toString());
        assertEquals("Save", posted(8).actions[1].title.toString());
    }

    @Test
    public void aPushWhoseTitleHasColonNullIsKept() {
        // A headline that contains ":null" must be stored as it is, not dropped.
        PushSDK.receiveNotification(new PNNotification(10, "Recount:null ballots rejected", "City", URL, null, Collections.emptyMap()));
        assertTrue(PushNotificationService.getInstance().getAlertsStorage().getAll().stream()
                .anyMatch(d -> "Recount:null ballots rejected".equals(d.getHeadline())));
    }

    @Test
    public void readActionOpensTheArticleAndMarksTheAlertRead() throws Exception {
        PushSDK.receiveNotification(new PNNotification(7, "Park plan", "Parks", "app://" + PARK.substring(8), null, Collections.emptyMap()));
        // Push 8 carries no URL, while push 7 links to the park article.
        PushSDK.receiveNotification(new PNNotification(8, "Storm warning", "Weather", null, null, Collections.emptyMap()));
        Application app = RuntimeEnvironment.getApplication();
        posted(8).actions[0].actionIntent.send();
        waitFor(() -> false, 200);
        // Read on the URL-less push starts MainActivity from the application context, so the
        // intent is taken from the application's shadow and built.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertFalse("Read on a push without a url leaves the other alerts", park().isRead());
        // Read on push 7 starts MainActivity, which in turn must start the article reader with
        // PARK and mark the stored alert read.
        posted(7).actions[0].actionIntent.send();
        waitFor(() -> false, 200);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        Intent story = shadowOf(main).getNextStartedActivity();
        assertEquals(LatArticlesActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(PARK, story.getStringExtra(ArticlesActivity.PARAM_URL));
        assertTrue(park().isRead());
    }

    @Test
    public void saveActionSavesTheArticle() throws Exception {
        PushSDK.receiveNotification(new PNNotification(9, "Park plan", "Parks", "app://" + PARK.substring(8), null, Collections.emptyMap()));
        // Action 1 is Save; the two-second pause gives the save time to finish before favorites
        // are queried.
        posted(9).actions[1].actionIntent.send();
        waitFor(() -> false, 2000);
        List<List<UserArticleStatus>> saved = new java.util.ArrayList<>();
        // first() takes only the first emitted list; the subscription may deliver it later, which
        // is why the next line polls until something arrives.
        LatApp.instance.getMainAppController().getArticleManager()
                .getUserArticlesByStatusType(UserArticleStatus.Type.FAVORITE).first().subscribe(saved::add);
        assertTrue(waitFor(() -> !saved.isEmpty(), 5000));
        assertTrue(saved.get(0).stream().anyMatch(s -> PARK.equals(s.getArticleUrl())));
    }
}

package com.ixtania.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dorbeza.AppTest;
import com.dorbeza.LatApp;
import com.dorbeza.activities.MainActivity;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.velsarix.android.PushSDK;
import com.velsarix.android.models.PNNotification;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** I1, I2, S8: a push is stored once; its Read / Save actions go through the proxy receiver. */
public class PushTest extends AppTest {

    private static final String URL = "app://news.example.com/story/city-council-vote";
    private static final String PARK = "https://news.example.com/local/city-council-approves-riverside-park";

    @Test
    public void receivedPushIsStoredOnce() {
        PNNotification push = new PNNotification(7, "Council votes", "City", URL, null, Collections.emptyMap());
        PushSDK.receiveNotification(push);
        PushSDK.receiveNotification(push);
        List<NotificationData> stored = PushNotificationService.getInstance().getAlertsStorage().getAll();
        assertEquals(1, stored.size());
        assertEquals("Council votes", stored.get(0).getHeadline());
        assertEquals("TYPE_DEEP_LINK", stored.get(0).getType());
        assertEquals(URL, stored.get(0).getStoryUrl());
    }

    @Test
    public void readActionOpensTheMainScreenOnTheArticle() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(action(PushNotificationFactory.EXTRA_INTENT_TYPE_READ, URL));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getStringExtra("INTENT_EXTRA_NOTIFICATION_URL"));
        assertTrue(started.getBooleanExtra("INTENT_EXTRA_FROM_NOTIFICATION", false));
    }

    @Test
    public void saveActionSavesTheArticle() {
        RuntimeEnvironment.getApplication().sendBroadcast(action(PushNotificationFactory.EXTRA_INTENT_TYPE_SAVE, PARK));
        waitFor(() -> false, 2000);
        List<List<UserArticleStatus>> saved = new java.util.ArrayList<>();
        LatApp.instance.getMainAppController().getArticleManager()
                .getUserArticlesByStatusType(UserArticleStatus.Type.FAVORITE).first().subscribe(saved::add);
        assertTrue(waitFor(() -> !saved.isEmpty(), 5000));
        assertTrue(saved.get(0).stream().anyMatch(s -> PARK.equals(s.getArticleUrl())));
    }

    private static Intent action(String type, String url) {
        Bundle data = new Bundle();
        data.putString(PushNotificationFactory.EXTRA_INTENT_TYPE, type);
        return new Intent(RuntimeEnvironment.getApplication(), PushNotificationProxyReceiver.class)
                .putExtra("additional_data", data).putExtra("url", url).putExtra("type", "TYPE_DEEP_LINK")
                .putExtra("notification_id", 7);
    }
}

/*
 * Drives the main activity's alert features through its UI. A test may push a notification through
 * PushSDK, then starts MainActivity, taps tabs or segments, and polls with waitFor until the
 * expected fragment sits in R.id.content or R.id.fragmentContainer. The activity field is shared
 * state: start() or the test sets it, and in() and tapTab() read it, so they work only after it is
 * set. Alerts are switched on and the notification pushed before start() when the list must show
 * the alert on its first load, because with alerts off the Alerts tab opens the settings screen
 * instead.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.MainActivity;
import com.evrerel.flagship.features.articles.mypost.SavedArticlesFragment;
import com.evrerel.flagship.features.notification.NotificationsFragment;
import com.ixtania.pushnotifications.PushNotificationService;
import com.selrator.NavigationPanelView;
import com.selrator.SegmentControlFragment;
import com.selrator.maincontroller.R;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.notifications.AlertTopicsFragment;
import com.selrator.notifications.AlertsManager;
import com.selrator.yournews.NoTopicsFragment;
import com.velsarix.android.PushSDK;
import com.velsarix.android.models.PNNotification;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The alerts list, alert settings and topics, the Your News segments and the main-activity alert plugins. */
public class AlertsTest extends AppTest {

    /**
     * Body text of the pushed alert; the same string is what the list row must show and what the
     * tests find and tap.
     */
    private static final String ALERT = "City council approves Riverside Park plan";

    private MainActivity activity;

    @Before
    public void alertsOff() {
        // The alert stores are static and outlive one test's app: start each test with alerts off.
        AlertsManager.getInstance().setAlertsEnabled(false);
    }

    /**
     * Builds MainActivity through create, start and resume, then idles the main looper for 500 ms
     * with a condition that is never true, giving queued work and background loads time to settle.
     * Each call replaces the activity field, so calling it twice gives a new screen.
     */
    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> false, 500);
        return activity;
    }

    private static void push() {
        PushSDK.receiveNotification(new PNNotification(7, "Breaking News", ALERT,
                "app://news.example.com/local/city-council-approves-riverside-park", null, Collections.emptyMap()));
    }

    /**
     * Fragment currently attached to that container, or null when the container is empty.
     */
    private Fragment in(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * AppTest.tap climbs from the tab's label to its first clickable ancestor; the 300 ms idle
     * lets the tab's fragment transaction run before the caller checks the container.
     */
    private void tapTab(String title) {
        tap(activity.findViewById(R.id.navigation_panel), title);
        waitFor(() -> false, 300);
    }

    @Test
    public void alertsTabListsPushesAndOpensTheTappedStoryAsRead() {
        // Alerts on and one alert pushed before the screen starts, so the Alerts tab opens the
        // list with that alert rather than the settings screen.
        AlertsManager.getInstance().setAlertsEnabled(true);
        push();
        start();
        tapTab("Alerts");
        // Both the fragment and its row are awaited, since the row appears only once the list has
        // loaded.
        assertTrue(waitFor(() -> in(R.id.content) instanceof NotificationsFragment && find(in(R.id.content).getView(), ALERT) != null, 5000));
        tap(in(R.id.content).getView(), ALERT);
        Intent story = shadowOf(activity).getNextStartedActivity();
        assertEquals(LatArticlesActivity.class.getName(), story.getComponent().getClassName());
        // The extras are compared as one string, so the check only needs the https address to
        // appear somewhere among them.
        assertTrue(String.valueOf(story.getExtras()), String.valueOf(story.getExtras()).contains("https://news.example.com/local/city-council-approves-riverside-park"));
        // The read flag is set after the tap, so it is polled rather than checked once.
        assertTrue(waitFor(() -> PushNotificationService.getInstance().getAlertsStorage().getAll().get(0).isRead(), 3000));
    }

    @Test
    public void alertSettingsTurnAlertsOnThenTopicsAreSubscribed() {
        start();
        tapTab("Alerts");
        // With alerts off, as alertsOff leaves them, the tab shows the settings screen instead of
        // the list.
        assertTrue(in(R.id.content) instanceof AlertSettingsFragment);
        in(R.id.content).getView().findViewById(R.id.enableAlerts).performClick();
        assertTrue(waitFor(() -> in(R.id.content) instanceof NotificationsFragment, 3000));
        assertTrue(AlertsManager.getInstance().isAlertsEnabled());

        activity.findViewById(R.id.iv_alert_settings).performClick();
        assertTrue(waitFor(() -> in(R.id.content) instanceof AlertTopicsFragment && find(in(R.id.content).getView(), "Sports") != null, 5000));
        find(in(R.id.content).getView(), "Sports").performClick();
        // A subscription is checked in two places: the PushSDK profile's interests and the
        // PushTopics preferences, keyed by the lower-case topic.
        assertTrue(waitFor(() -> PushSDK.UserProfile.get("interests").contains("sports"), 3000));
        assertTrue(activity.getSharedPreferences("PushTopics", Context.MODE_PRIVATE).getBoolean("sports", false));
    }

    @Test
    public void yourNewsSegmentsShowForYouSavedAndAlerts() {
        start();
        tapTab("Your News");
        assertTrue(in(R.id.content) instanceof SegmentControlFragment);
        // With no topic followed, Your News shows NoTopicsFragment in its inner container.
        assertTrue(waitFor(() -> in(R.id.fragmentContainer) instanceof NoTopicsFragment, 3000));
        View segments = activity.findViewById(R.id.toggle_button_group);
        find(segments, "Saved").performClick();
        assertTrue(waitFor(() -> in(R.id.fragmentContainer) instanceof SavedArticlesFragment, 3000));
        find(segments, "Alerts").performClick();
        // With alerts off the Alerts segment shows the settings screen, and the settings icon in
        // the activity is visible.
        assertTrue(waitFor(() -> in(R.id.fragmentContainer) instanceof AlertSettingsFragment, 3000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_alert_settings).getVisibility());
    }

    @Test
    public void closingTheScreenWithTheAlertsSegmentShownDoesNotCrash() {
        // Alerts on so the Alerts segment holds NotificationsFragment when the screen is torn
        // down; the controller is kept to drive pause, stop and destroy.
        AlertsManager.getInstance().setAlertsEnabled(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        tapTab("Your News");
        find(activity.findViewById(R.id.toggle_button_group), "Alerts").performClick();
        assertTrue(waitFor(() -> in(R.id.fragmentContainer) instanceof NotificationsFragment, 3000));
        // Passing means tearing the screen down with that fragment attached throws nothing.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void pluginsAskOnceToOptInAndBadgeUnreadAlerts() {
        // Alerts start off and one alert exists, so the first start shows the opt-in dialog tagged
        // alerts-app-dialog.
        push();
        start();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alerts-app-dialog");
        assertTrue(dialog instanceof AlertSettingsFragment && dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.enableAlerts).performClick();
        assertTrue(AlertsManager.getInstance().isAlertsEnabled());
        NavigationPanelView nav = activity.findViewById(R.id.navigation_panel);
        // After opting in, tab id 3 must badge one unread alert, the one pushed above.
        assertTrue(waitFor(() -> nav.getTabs().stream().anyMatch(t -> t.getTabId() == 3 && t.getCount() == 1), 3000));

        // A second start must not show the dialog again: it asks only once.
        start();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alerts-app-dialog"));

        // the one-time dialog only sets alerts; it opens no topics
        AlertSettingsFragment.show(activity, AlertSettingsFragment.SCREEN_ONE_TIME);
        // Runs the show transaction now so the dialog can be found by its tag on the next line.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment oneTime = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alerts-app-dialog");
        oneTime.getDialog().findViewById(R.id.disableAlerts).performClick();
        assertFalse(AlertsManager.getInstance().isAlertsEnabled());
        // Declining turns alerts off and leaves the content container without the alert list.
        assertFalse(in(R.id.content) instanceof NotificationsFragment);
    }
}

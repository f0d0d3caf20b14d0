/*
 * Tests of the configurable what's-new popup and of merging a signed-in reader's saved topics into
 * the local ones. The first test replaces the app config's what's-new entry after the activity is
 * up, then drives pause and resume through the ActivityController so that the popup check runs
 * again. The second signs a user in through PaywallHelper, posts that user's topics to the topics
 * endpoint, sets the local topics and only then starts MainActivity. signOut clears the users
 * after each test so the signed-in state does not carry into other tests.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorbeza.activities.MainActivity;
import com.dorbeza.config.WhatsNewConfig;
import com.google.gson.Gson;
import com.main.paywall.PaywallHelper;
import com.main.paywall.network.model.CommonUser;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.settings.BasePrefUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

/** The what's-new popups and topic sync for a signed-in reader. */
public class WhatsNewAndTopicsTest extends AppTest {

    @After
    public void signOut() {
        PaywallHelper.getInstance().cleanUsers();
    }

    @Test
    public void configuredWhatsNewShowsOnResumeUpToItsLimitAndItsActionOffersAlerts() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A condition that never holds turns waitFor into a fixed one-second pause before the
        // config is replaced.
        waitFor(() -> false, 1000);
        // Gson's fromJson accepts the single-quoted JSON. maxLimit 1 allows the popup to be shown
        // once, and the 'dialog:alerts' action is what should open the alert settings dialog
        // checked below.
        LatApp.instance.getConfigManager().getAppConfig().setWhatsNew(new Gson().fromJson("{'show': true, 'maxLimit': 1, 'version': 2,"
                + " 'title': 'Alerts are here', 'body': 'Breaking news as it happens', 'primaryButtonText': 'Turn on',"
                + " 'primaryButtonAction': 'dialog:alerts'}", WhatsNewConfig.class));
        // The popup is checked on resume, so pausing and resuming is what lets the activity pick
        // up the new config.
        controller.pause().resume();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("additional_whatsnew_dialog");
        assertTrue(popup.getDialog().isShowing());
        assertEquals("Alerts are here", ((TextView) popup.getView().findViewById(R.id.headline)).getText().toString());

        popup.getView().findViewById(R.id.continueButton).performClick();
        // A short pause gives the alerts dialog time to be added before its tag is looked up.
        waitFor(() -> false, 300);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("alerts_dialog") instanceof AlertSettingsFragment);
        // With the single allowed showing already used, a further resume must add no popup, so the
        // tag lookup returns null.
        controller.pause().resume();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("additional_whatsnew_dialog"));
    }

    @Test
    public void signedInReadersSavedTopicsAreMergedIntoTheLocalOnesOnStart() throws Exception {
        CommonUser reader = new CommonUser();
        reader.email = "reader@example.com";
        reader.guid = "ad3fee3e2a3f1a5451d11246";
        PaywallHelper.getInstance().updateUser(reader);
        // saved from another device: the topics stand-in keeps them per user and market
        HttpURLConnection post = (HttpURLConnection) new URL(LatApp.instance.getString(R.string.your_news_post_topics)).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        // try-with-resources closes the body stream before getResponseCode sends the request and
        // reads the reply.
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"userId\":\"reader@example.com\",\"market\":\"example\",\"topics\":[\"sports\"]}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        BasePrefUtils.setPrefSelectedTopics(LatApp.instance, new java.util.ArrayList<>(Arrays.asList("local")));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> new HashSet<>(BasePrefUtils.getPrefSelectedTopics(activity)).equals(new HashSet<>(Arrays.asList("local", "sports"))), 5000));
    }
}

/*
 * Drives three reading features under Robolectric: the article screen's font menu, the night mode
 * preference and the share chooser. The font test opens an article through LatMainNavigation and
 * starts the article activity from the intent the host launched. It then polls the main looper
 * until the paragraph containing a known phrase is laid out near the top, scrolling article views
 * until it is. body and scrollDown walk the decor view tree recursively. The test restores the
 * static font adjustment so later tests start at the default size.
 */
package com.selrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorbeza.AppTest;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.mainapp.LatMainNavigation;
import com.evrerel.flagship.features.articles.recycler.ArticleContentView;
import com.evrerel.flagship.features.nightmode.NightModeManager;
import com.evrerel.text.FontSizeDialog;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.view.share.ShareService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Text size dialog, night mode switch and sharing. */
public class ReadingPrefsTest extends AppTest {

    /** The articles screen's menu opens the text size dialog; the size picked is saved and enlarges the article text. */
    @Test
    public void articleMenuTextSizeEnlargesTheArticle() {
        // A bare activity serves only as the context that opens the article; the intent it starts
        // then builds the real LatArticlesActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://news.example.com/local/city-council-approves-riverside-park";
        new LatMainNavigation().openArticle(host, url, Collections.singletonList(url), "Local", null);
        Activity article = Robolectric.buildActivity(LatArticlesActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = article.getWindow().getDecorView();
        int[] at = new int[2];
        // Each poll idles the main looper 20 ms. By precedence the check is (found and top above
        // 600 px) or scrollDown, so views scroll only while the paragraph is missing or still low,
        // and scrollDown's false keeps the wait going.
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (body(root) != null) body(root).getLocationInWindow(at);
            return body(root) != null && at[1] < 600 || scrollDown(root);
        }, 10000));
        // Text height at the default size, the baseline the enlarged layout must exceed.
        int before = body(root).getLayout().getHeight();
        Toolbar toolbar = article.findViewById(com.selrator.maincontroller.R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(com.selrator.maincontroller.R.id.action_font, 0));
        FontSizeDialog dialog = (FontSizeDialog) ShadowDialog.getLatestDialog();
        ListView sizes = dialog.findViewById(com.evrerel.text.R.id.list);
        shadowOf(sizes).populateItems();
        // Picks the fourth size entry, index 3, which must also be the index saved for the
        // activity.
        shadowOf(sizes).performItemClick(3);
        try {
            assertFalse(dialog.isShowing());
            assertEquals(3, FontSizeDialog.getSavedIndex(article));
            assertTrue(waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return body(root) != null && body(root).getLayout().getHeight() > before;
            }, 5000));
        } finally {
            // The adjustment is a static field, so it is reset in finally even when an assertion
            // fails; otherwise later tests would lay out enlarged text.
            GlobalFontAdjustmentSpan.fontSizeAdjustment = 1f;
        }
    }

    /** Scrolls the article's text down a little, as the reader does; always false. */
    private static boolean scrollDown(View v) {
        // Scrolls every ArticleContentView in the tree by 200 px, recursing through all children.
        if (v instanceof ArticleContentView) v.scrollBy(0, 200);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) scrollDown(((ViewGroup) v).getChildAt(i));
        return false;
    }

    /** The laid-out article paragraph under root, or null while it isn't on screen. */
    private static TextView body(View v) {
        // A TextView counts only once it has a layout, so a matching paragraph not yet measured is
        // skipped; the search is depth-first and returns the first match.
        if (v instanceof TextView && ((TextView) v).getLayout() != null && ((TextView) v).getText().toString().contains("voted 6 to 1")) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = body(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void nightModeFollowsTheSwitch() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NightModeManager manager = new NightModeManager(activity);
        List<Boolean> seen = new ArrayList<>();
        // Collects every emitted status; the expected list requires the current value to arrive on
        // subscribe, before the change.
        manager.getNightModeStatus().subscribe(seen::add);
        // commit writes synchronously, and the idle below then runs any work posted for the
        // change.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(NightModeManager.PREF_NIGHT_MODE, true).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.getImmediateNightModeStatus());
        // Exactly two values: the initial false and one true from the switch, with no repeat.
        assertEquals(List.of(false, true), seen);
    }

    @Test
    public void sharePicksAnAppAndSendsTheLink() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Registers one activity for text/plain ACTION_SEND, so the chooser lists exactly that
        // entry.
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messenger, filter);

        ShareService share = new ShareService(activity);
        // Runs whatever the constructor posted to the main looper before sharing starts.
        shadowOf(Looper.getMainLooper()).idle();
        share.shareText("Storm", "https://news.example.com/storm");
        // The chooser opened by shareText is the latest dialog; populateItems creates its rows so
        // one can be clicked.
        ListView apps = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        shadowOf(apps).populateItems();
        assertEquals(1, apps.getCount());
        shadowOf(apps).performItemClick(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(messenger, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The link travels as EXTRA_TEXT and the title as EXTRA_SUBJECT.
        assertEquals("https://news.example.com/storm", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Storm", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}

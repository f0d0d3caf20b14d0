package com.selrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorbeza.AppTest;
import com.evrerel.flagship.features.nightmode.NightModeManager;
import com.evrerel.text.FontSizeDialog;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.view.share.ShareService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** E8: text size dialog, night mode switch and sharing. */
public class ReadingPrefsTest extends AppTest {

    @Test
    public void pickedTextSizeIsSavedAndApplied() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        int[] picked = {-1};
        FontSizeDialog dialog = new FontSizeDialog(activity, 0, true, value -> picked[0] = value, 12);
        dialog.show();
        ListView sizes = dialog.findViewById(com.evrerel.text.R.id.list);
        shadowOf(sizes).populateItems();
        assertEquals(4, sizes.getCount());
        shadowOf(sizes).performItemClick(3);
        assertEquals(3, picked[0]);
        assertEquals(3, FontSizeDialog.getSavedIndex(activity));
        assertEquals(FontSizeDialog.getMultipliers(activity)[3], GlobalFontAdjustmentSpan.fontSizeAdjustment, 0f);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nightModeFollowsTheSwitch() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NightModeManager manager = new NightModeManager(activity);
        List<Boolean> seen = new ArrayList<>();
        manager.getNightModeStatus().subscribe(seen::add);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(NightModeManager.PREF_NIGHT_MODE, true).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.getImmediateNightModeStatus());
        assertEquals(List.of(false, true), seen);
    }

    @Test
    public void sharePicksAnAppAndSendsTheLink() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messenger, filter);

        ShareService share = new ShareService(activity);
        shadowOf(Looper.getMainLooper()).idle();
        share.shareText("Storm", "https://news.example.com/storm");
        ListView apps = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        shadowOf(apps).populateItems();
        assertEquals(1, apps.getCount());
        shadowOf(apps).performItemClick(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(messenger, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://news.example.com/storm", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Storm", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}

/*
 * Starts MainActivity, takes the recommended-update alert it shows, taps the positive button and
 * expects a market VIEW intent for the app's package.
 */
package com.selrator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dorbeza.AppTest;
import com.dorbeza.activities.MainActivity;
import com.selrator.maincontroller.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Started from the launcher, a newer version in the config prompts for the update, which opens the store page. */
public class UpdatePromptTest extends AppTest {

    @Test
    public void newerVersionOffersTheStore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog must already be shown by the time setup returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_dialog_title_recommended), shadowOf(dialog).getTitle().toString());
        // Drops the activities started during setup, so the next one read is the store intent.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dorbeza", store.getDataString());
    }
}

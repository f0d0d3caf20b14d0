/*
 * Tests the settings menu of the published-edition reader and the tracking of its Settings action.
 * openSettings opens the "exampletoday" e-edition, taps its first feed edition, waits for the
 * reader's page groups, then sends the same OPEN_CUSTOM_VIEW action the toolbar sends and waits
 * for the drawer to open. It stores the started reader and its drawer in fields, so it must run
 * before either field is read. The tracking test opens no reader at all: it hands a recording
 * tracker straight to a fresh SdkTrackingManager.
 */
package com.sollario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.dorbeza.AppTest;
import com.sollario.psreadersdkcontainer.activity.ContainerPublishedEditionReaderActivity;
import com.sollario.psreadersdkcontainer.adapter.FeedEditionArchiveAdapter;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.timessdk.sdk.manager.tracking.ITrackingSystem;
import com.sollario.timessdk.sdk.manager.tracking.SdkTrackingManager;
import com.sollario.timessdk.ui.widget.TemplatesMenuDrawer;

import org.junit.Test;

/** The settings menu of the template (published edition) reader, opened the way its toolbar's Settings item opens it. */
public class TemplateReaderMenuTest extends AppTest {

    /**
     * Set by openSettings; the first test later checks that this activity finishes and takes the
     * restart intent it started.
     */
    private ContainerPublishedEditionReaderActivity reader;
    /**
     * Set by openSettings once the drawer reports open; the toggle and the menu rows are all
     * searched for under it.
     */
    private TemplatesMenuDrawer drawer;

    /** The reader's settings drawer: a toggle is stored; Data management > Delete all data, confirmed, restarts the app from its launcher. */
    @Test
    public void settingsDrawerStoresAToggleAndDeletesAll() {
        openSettings();
        // A one-element array lets the waitFor lambda hand back the switch it found, since a
        // captured local must stay effectively final.
        SwitchCompat[] toggle = new SwitchCompat[1];
        assertTrue(waitFor(() -> (toggle[0] = EditionReadersTest.firstView(drawer, SwitchCompat.class)) != null
                && toggle[0].getVisibility() == View.VISIBLE, 10000));
        // Checking the preference is false first means the later wait can only pass because this
        // click stored true.
        assertFalse(ReaderPreferences.getUserPrefs().getBoolean("downloadWhileReading", false));
        toggle[0].performClick();
        assertTrue(waitFor(() -> ReaderPreferences.getUserPrefs().getBoolean("downloadWhileReading", false), 5000));

        ((View) textView(drawer, "Data management").getParent()).performClick();
        // The submenu row exists only after the Data management row is clicked, and textView gives
        // null until it is shown, so the next click would fail without this wait.
        assertTrue(waitFor(() -> textView(drawer, "Delete all data") != null, 5000));
        ((View) textView(drawer, "Delete all data").getParent()).performClick();
        // The dialog must be showing before the next line casts it to AlertDialog and presses its
        // positive button.
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null, 5000));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 20 seconds are allowed for the deletion to run and the reader to finish.
        assertTrue(waitFor(() -> reader.isFinishing(), 20000));
        // getNextStartedActivity removes the intent from the queue; if none was started, this is
        // null and the next line throws instead of failing an assertion.
        android.content.Intent restart = org.robolectric.Shadows.shadowOf(reader).getNextStartedActivity();
        // Tested with a mask because other flags may be set alongside CLEAR_TASK.
        assertTrue((restart.getFlags() & android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The Settings item's action is tracked while no edition or page is open. */
    @Test
    public void settingsActionIsTrackedWithNoEditionOpen() {
        // Events are kept in call order, so the final equality also demands exactly one tracked
        // event.
        java.util.List<String> events = new java.util.ArrayList<>();
        // The proxy records the second argument of each trackEvent call as the event name; every
        // other method does nothing and returns null.
        ITrackingSystem tracker = (ITrackingSystem) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ITrackingSystem.class},
                (p, m, a) -> { if (m.getName().equals("trackEvent")) events.add((String) a[1]); return null; });
        // The instance initializer of this anonymous subclass installs the recording tracker as
        // the only entry, under "test".
        SdkTrackingManager tracking = new SdkTrackingManager(null) {{ setMTrackers(new java.util.HashMap<>(java.util.Collections.singletonMap("test", tracker))); }};
        Action settings = new Action(Action.ActionName.OPEN_CUSTOM_VIEW, "toolbar");
        settings.addParam(Action.ActionParam.CUSTOM_VIEW, "Settings");
        // The test requires trackAction to report true for the Settings action even with no
        // edition or page open.
        assertTrue(tracking.trackAction(settings));
        assertEquals(java.util.Collections.singletonList("screen.Settings.AppSettings"), events);
    }

    private void openSettings() {
        // Index 0 picks the first edition in the FeedEditionArchiveAdapter list; the helper
        // returns the ContainerPublishedEditionReaderActivity that was started.
        reader = EditionReadersTest.tapEdition(EditionReadersTest.openEEdition("exampletoday"),
                FeedEditionArchiveAdapter.class, 0, ContainerPublishedEditionReaderActivity.class);
        // The action is sent only once the reader has page groups, up to 30 seconds after opening.
        assertTrue(waitFor(() -> EditionReadersTest.reader(reader) != null && EditionReadersTest.reader(reader).getPageGroups() != null, 30000));
        // what the toolbar's "Settings" item sends
        Action settings = new Action(Action.ActionName.OPEN_CUSTOM_VIEW, "toolbar");
        settings.addParam(Action.ActionParam.CUSTOM_VIEW, "Settings");
        // Notifying the shared action manager stands in for the user's tap on the toolbar item.
        ReaderManagerInstance.getInstance().getActionManager().notify(settings);
        drawer = reader.findViewById(com.sollario.timessdk.R.id.ps_menuDrawer);
        // the drawer slides in on draw frames, which computeScroll stands for here
        assertTrue(waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(); }, 5000));
    }

    /** The shown TextView under v reading text, or null. */
    private static android.widget.TextView textView(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches; views
        // that are not shown are skipped.
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) return (android.widget.TextView) v;
        // Children are searched depth-first in order, and the first match wins.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.TextView t = textView(((android.view.ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        // Null here is what the waitFor conditions treat as "not there yet".
        return null;
    }
}

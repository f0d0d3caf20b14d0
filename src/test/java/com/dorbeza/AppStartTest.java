/*
 * Checks that the app comes up on its launcher screen: the application instance exists, the
 * launcher intent targets MainActivity, and that activity's content container gets children. It
 * then saves a screenshot and every visible text, gathered depth first by visibleTexts, under
 * target.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbeza.activities.MainActivity;
import com.evrerel.view.FlowableTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app starts (LatApp, config from the config server) and the launcher shows the main
 * screen with its section front. Also the start command (README): it leaves target/start.png and
 * the visible texts in target/start.txt.
 */
public class AppStartTest extends AppTest {

    @Test
    public void appStartsOnTheMainScreen() throws Exception {
        assertNotNull(LatApp.instance);
        Context app = RuntimeEnvironment.getApplication();
        // Launcher intent resolved from the package's manifest; its component must be
        // MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View content = activity.findViewById(com.selrator.maincontroller.R.id.content);
        assertTrue(waitFor(() -> content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0, 10000));
        // An extra 3 s idle so late content is drawn before the screenshot.
        waitFor(() -> false, 3000);
        screenshot(activity.getWindow().getDecorView(), "start");
        StringBuilder texts = new StringBuilder();
        visibleTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.length() > 0);
        // Files.writeString throws if the target directory does not exist.
        Files.writeString(Paths.get("target", "start.txt"), texts);
    }

    /**
     * Pre-order walk that returns at the first view not shown, skipping its whole subtree; each
     * non-empty text of a TextView or FlowableTextView goes on its own line.
     */
    private static void visibleTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof FlowableTextView ? ((FlowableTextView) view).getText() : null;
        if (text != null && text.length() > 0) {
            out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

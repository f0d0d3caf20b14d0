package com.dorbeza;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorbeza.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * D1, D3: the app starts (LatApp, config from the config server) and the launcher shows the main
 * screen with its section front. Also the start command (README): it leaves target/start.png.
 */
public class AppStartTest extends AppTest {

    @Test
    public void appStartsOnTheMainScreen() throws Exception {
        assertNotNull(LatApp.instance);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View content = activity.findViewById(com.selrator.maincontroller.R.id.content);
        assertTrue(waitFor(() -> content instanceof android.view.ViewGroup && ((android.view.ViewGroup) content).getChildCount() > 0, 10000));
        waitFor(() -> false, 3000);
        screenshot(activity.getWindow().getDecorView(), "start");
    }
}

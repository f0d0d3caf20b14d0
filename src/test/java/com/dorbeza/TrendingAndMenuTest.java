/*
 * Robolectric tests for the main screen's trending bar, the Sections menu tab and the
 * recent-sections store. start() builds MainActivity and blocks until the front's lead headline is
 * in the content container, so each UI test begins on a loaded front. showsSection then checks
 * that a section front replaced that front as the one back-stack entry, under a given name. The
 * redirect test runs its own local HTTP server and calls TrendingBarHelper off the test thread,
 * and the recent-sections test needs no activity at all.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorbeza.activities.MainActivity;
import com.evrerel.flagship.features.TrendingBarHelper;
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment;
import com.evrerel.view.menu.MenuItem;
import com.evrerel.view.menu.RegularItem;
import com.google.android.material.tabs.TabLayout;
import com.selrator.content.SharedPrefsSectionsRepository;
import com.selrator.maincontroller.R;
import com.selrator.mainmenu.SectionsMenuFragment;
import com.selrator.webview.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.stream.Collectors;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The trending bar in the main app bar; the Sections menu tab. */
public class TrendingAndMenuTest extends AppTest {

    /**
     * setup() drives the activity through create, start and resume, but the front fills later, so
     * the lead headline is polled for up to 10 seconds before any test touches the screen.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> find(activity.findViewById(R.id.content),
                "Live updates: storm brings heavy rain to the region") != null, 10000));
        return activity;
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * True only when four things hold: the content fragment is a SingleSectionFrontFragment, the
     * back stack holds exactly one entry, that entry has the expected name, and the headline is
     * inside the fragment's view. Requiring a count of one shows that opening the section pushed a
     * single entry over the front.
     */
    private static boolean showsSection(MainActivity activity, String backStackName, String headline) {
        FragmentManager fm = activity.getSupportFragmentManager();
        return content(activity) instanceof SingleSectionFrontFragment && fm.getBackStackEntryCount() == 1
                && backStackName.equals(fm.getBackStackEntryAt(0).getName()) && find(content(activity).getView(), headline) != null;
    }

    @Test
    public void trendingBarShowsTheFrontsStoriesAndOpensTheTappedSection() throws Exception {
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.trending_bar);
        TabLayout sections = activity.findViewById(R.id.tab_layout);
        // Switching to the second tab and back to the first means the bar is read after a return
        // to the front tab, not only after the first load.
        sections.getTabAt(1).select();
        sections.getTabAt(0).select();
        assertTrue(waitFor(() -> find(bar, "Sports scores") != null, 5000));
        assertNotNull(find(bar, "Harbor Hawks clinch a playoff spot"));
        screenshot(activity.getWindow().getDecorView(), "trending");
        ((View) find(bar, "Sports scores").getParent()).performClick();
        // The back-stack name expected from the trending route, "section//sports/", differs from
        // the "section/sports" the Sections menu test expects, so the two entry points name their
        // entries differently.
        assertTrue(waitFor(() -> showsSection(activity, "section//sports/", "High school soccer final draws a record crowd"), 10000));
    }

    @Test
    public void redirectLoopEndsWithoutAnAddress() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort(); a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request for /a is sent to /b and any other path is sent back to /a, so following
            // redirects never reaches a response that is not a redirect.
            exchange.getResponseHeaders().add("Location", exchange.getRequestURI().getPath().equals("/a") ? "/b" : "/a");
            // A length of -1 sends the 302 with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a";
            // The blocking fetch runs on its own executor thread, and the 10-second get bounds it,
            // so a redirect chain that never ends fails with a TimeoutException instead of hanging
            // the test; null is the expected answer when no final address is reached.
            assertNull(Executors.newSingleThreadExecutor().submit(() -> new TrendingBarHelper().fetchRedirectUrlBlocking(url)).get(10, TimeUnit.SECONDS));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    @Test
    public void sectionsMenuOpensASectionFrontOrAWebSection() throws Exception {
        MainActivity activity = start();
        tap(activity.findViewById(R.id.navigation_panel), "Sections");
        assertTrue(waitFor(() -> content(activity) instanceof SectionsMenuFragment
                && find(content(activity).getView(), "Crossword") != null, 5000));
        screenshot(activity.getWindow().getDecorView(), "sections_menu");
        tap(content(activity).getView(), "Crossword");
        // Robolectric records started activities instead of launching them, so the web section is
        // checked through the recorded intent's target class and URL extra.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/web/crossword.html", web.getStringExtra(WebViewActivity.URL_PARAM));
        tap(content(activity).getView(), "Sports");
        assertTrue(waitFor(() -> showsSection(activity, "section/sports", "High school soccer final draws a record crowd"), 10000));
    }

    @Test
    public void recentSectionsKeepTheirOrderAfterARestart() {
        // Four ids are added to a store created with 3: the oldest, "sports", drops out and local,
        // food, news remain in the order they were added. A second instance built on the same
        // application must read back that same list in that same order.
        SharedPrefsSectionsRepository recent = new SharedPrefsSectionsRepository(RuntimeEnvironment.getApplication(), 3);
        for (String id : new String[] {"sports", "local", "food", "news"}) recent.addSection(new RegularItem(id, id));
        SharedPrefsSectionsRepository restarted = new SharedPrefsSectionsRepository(RuntimeEnvironment.getApplication(), 3);
        assertEquals(Arrays.asList("local", "food", "news"), restarted.getSections().stream().map(MenuItem::getId).collect(Collectors.toList()));
    }
}

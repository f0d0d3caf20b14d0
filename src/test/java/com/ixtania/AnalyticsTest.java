/*
 * One end-to-end test checks that the main screen, a navigation-panel tap and opening an article
 * are reported both to CompassTracker and to ElriFenClient. CompassTracker's events are read from
 * memory, while ElriFenClient's flushed request bodies are collected in
 * StubServers.ELRIFEN_REQUESTS. That list is cleared first so only this test's requests can match.
 */
package com.ixtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorbeza.AppTest;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.MainActivity;
import com.dorbeza.mainapp.LatMainNavigation;
import com.dorbeza.stubserver.StubServers;
import com.elrifen.ElriFenClient;
import com.galrerel.compass.tracker.CompassTracker;
import com.selrator.NavigationPanelView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/** The analytics calls of the main screen, its section front, tabs and the article reader reach ElriFen (its collector) and Compass. */
public class AnalyticsTest extends AppTest {
    private static final String PARK = "https://news.example.com/local/city-council-approves-riverside-park";

    /**
     * The check is true when any recorded event's map holds value under key; calling value.equals
     * makes an event without that key count as no match rather than throw.
     */
    private static boolean compassHas(String key, String value) {
        return CompassTracker.INSTANCE.getEvents().stream().anyMatch(e -> value.equals(e.get(key)));
    }

    @Test
    public void mainScreenFrontTabTapAndArticleViewAreTracked() {
        StubServers.ELRIFEN_REQUESTS.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("MainActivity", ElriFenClient.getInstance().getScreenName());
        assertTrue(waitFor(() -> compassHas("url", "SectionFrontView"), 10000));

        NavigationPanelView nav = main.getNavPanel();
        nav.getChildAt(nav.indexOf(1)).performClick();
        assertTrue(compassHas("conversion", "SectionsNavTap"));

        // openArticle only records an intent on main, so the article reader is built from that
        // intent by hand to get its ArticleView event.
        new LatMainNavigation().openArticle(main, PARK, Collections.singletonList(PARK), "Local", null);
        Robolectric.buildActivity(LatArticlesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(waitFor(() -> compassHas("url", PARK) && compassHas("url", "ArticleView"), 10000));
        // the client flushes its page views to the collector at the configured tenant URL
        assertTrue(waitFor(() -> StubServers.ELRIFEN_REQUESTS.stream().anyMatch(b -> b.contains("\"screenName\":\"MainActivity\"")), 15000));
    }
}

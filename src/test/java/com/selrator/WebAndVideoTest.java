/*
 * Tests the WebViewActivity and CommonVideoActivity flows against local stub servers. openWeb
 * builds the web activity's intent with a URL, a fixed title, a session cookie and the game flag,
 * and drives it through setup. The video tests build their intents with
 * CommonVideoActivity.IntentBuilder. withBrowser first registers a browser for https VIEW intents
 * so the fallbacks have a target, and the activities they start are read from the application's
 * shadow. Vimeo config answers arrive asynchronously, so those tests poll with waitFor.
 */
package com.selrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dorbeza.AppTest;
import com.dorbeza.stubserver.StubServers;
import com.selrator.maincontroller.R;
import com.selrator.video.CommonVideoActivity;
import com.selrator.video.WpVideoFragment;
import com.selrator.webview.GameWebViewFragment;
import com.selrator.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The in-app web view (session cookie, game mode) and the video player (YouTube fallback, Vimeo). */
public class WebAndVideoTest extends AppTest {

    /**
     * The cookie and the game flag are the inputs the tests below check: the cookie in
     * CookieManager, the flag in which fragment is shown.
     */
    private static WebViewActivity openWeb(String url, boolean game) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.URL_PARAM, url)
                .putExtra("title_param", "FAQ")
                .putExtra(WebViewActivity.COOKIE_PARAM, "session=abc")
                .putExtra(WebViewActivity.IS_GAME_PARAM, game);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void webViewLoadsThePageWithTheSessionCookie() {
        String url = StubServers.start() + "web/faq.html";
        WebViewActivity activity = openWeb(url, false);
        WebView webView = activity.findViewById(R.id.web_view);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The page loads with a query appended to the given URL, not as the bare URL; passing
        // loaded as the message shows the actual URL on failure.
        assertTrue(loaded, loaded.startsWith(url + "?webview=trb-wv-android-v"));
        assertTrue(loaded, loaded.contains("&mvtoken="));
        // The cookie passed in the intent must be stored for the page's URL.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("session=abc"));
    }

    @Test
    public void gameWebViewClosesWithTheDoneButton() {
        WebViewActivity activity = openWeb(StubServers.start() + "web/crossword.html", true);
        // With the game flag true the container holds GameWebViewFragment, whose done button is
        // visible and finishes the activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GameWebViewFragment);
        View done = activity.findViewById(R.id.toolbar_done_button);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A browser app to take the fallback's VIEW intents. */
    private static Application withBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // The activity is added first, then its filter, so https VIEW intents resolve to this
        // component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        return app;
    }

    @Test
    public void youTubeWithoutThePlayerServiceOpensTheBrowser() throws Exception {
        Application app = withBrowser();
        String url = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";
        // The test expects no player service here, so the activity hands the URL to the browser
        // and finishes.
        Intent intent = new CommonVideoActivity.IntentBuilder().openYouTube(app, url).withTitle("Clip").build();
        CommonVideoActivity activity = Robolectric.buildActivity(CommonVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fallback start is read from the application's shadow, not the activity's.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vimeoPlaysTheWidestRenditionFromItsConfig() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new CommonVideoActivity.IntentBuilder().openVimeo(app, "76979871").build();
        CommonVideoActivity activity = Robolectric.buildActivity(CommonVideoActivity.class, intent).setup().get();
        // The Vimeo config is fetched asynchronously and the fragment is added only after it
        // answers, hence the 10 s wait.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) != null, 10000));
        WpVideoFragment fragment = (WpVideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // As the test name says, the chosen URL is the widest rendition the config on the stub
        // server lists.
        assertEquals(StubServers.start() + "images/harbour-1280.mp4", fragment.getArguments().getString(WpVideoFragment.ARG_VIDEO_URL));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void vimeoConfigAnsweredAfterTheScreenIsLeftOrClosed() throws Exception {
        Application app = withBrowser();
        // no frame is drawn in between, so the answers come only after the screen is left or closed
        Intent intent = new CommonVideoActivity.IntentBuilder().openVimeo(app, "76979871").build();
        // Resumed, then paused and stopped before any answer, so the config reply reaches a
        // stopped screen and must still add the fragment.
        ActivityController<CommonVideoActivity> left = Robolectric.buildActivity(CommonVideoActivity.class, intent).create().start().resume().pause().stop();
        assertTrue(waitFor(() -> left.get().getSupportFragmentManager().findFragmentById(R.id.content) != null, 10000));
        intent = new CommonVideoActivity.IntentBuilder().openVimeo(app, "404").build();
        // This unknown id's screen is destroyed before its failure answer; the assertFalse below
        // requires that no fallback page is then started.
        Robolectric.buildActivity(CommonVideoActivity.class, intent).create().start().resume().pause().stop().destroy();
        assertFalse(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 3000));
    }

    @Test
    public void unknownVimeoVideoFallsBackToTheVimeoPage() throws Exception {
        Application app = withBrowser();
        Intent intent = new CommonVideoActivity.IntentBuilder().openVimeo(app, "404").build();
        CommonVideoActivity activity = Robolectric.buildActivity(CommonVideoActivity.class, intent).setup().get();
        // An unknown id ends with the activity finishing and a browser VIEW of that id's Vimeo
        // page.
        assertTrue(waitFor(activity::isFinishing, 10000));
        assertEquals("https://vimeo.com/404", shadowOf(app).getNextStartedActivity().getDataString());
    }
}

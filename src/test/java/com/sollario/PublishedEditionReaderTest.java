/*
 * Exercises the feed (template) reader of published editions under Robolectric, reusing
 * EditionReadersTest's helpers to open the e-edition tab, tap an archive item and find the reader
 * fragment. Navigation is driven either through the ViewPager or by ARTICLE_SELECTED actions sent
 * through the reader SDK's action manager. Rendered pages are checked by scanning WebViews for the
 * HTML last loaded into them, with the main looper idled between polls. Other tests walk the app
 * from its main activity through the toolbar, the settings drawer and the Library's bookmarks,
 * open the media gallery through the page's script interface, retry a download after stopping the
 * stub servers, and hand offline editions to the editions browser.
 */
package com.sollario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dorbeza.AppTest;
import com.dorbeza.stubserver.StubServers;
import com.dorbeza.activities.MainActivity;
import com.sollario.psreadersdkcontainer.activity.ContainerPublishedEditionReaderActivity;
import com.sollario.psreadersdkcontainer.adapter.FeedEditionArchiveAdapter;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.timessdk.SdkManagerInstance;
import com.sollario.timessdk.data.model.PublishedEdition;
import com.sollario.timessdk.data.model.PublishedEditionContentModel;
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader;
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager;
import com.sollario.timessdk.util.IPublishedEditionListener;
import com.sollario.timessdk.ui.fragment.reader.TemplateReader;
import com.sollario.timessdk.ui.widget.TemplatesMenuDrawer;
import com.sollario.timessdk.ui.fragment.reader.content.TemplateWebViewFragment;
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentArticleMedia;
import com.sollario.timessdk.ui.fragment.withtoolbar.EditionsWithToolbarFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The published (feed) edition reader, opened from the Editions tab of the e-paper app of published
 * editions: the edition is downloaded, its template pages shown, and the reader goes from section to article.
 */
public class PublishedEditionReaderTest extends AppTest {

    /** The app of published (feed) editions: its Editions tab lists them, a tap opens one in the template reader. */
    @Test
    public void feedEditionOpensAndGoesFromSectionToArticle() {
        // Here exampletoday's archive uses FeedEditionArchiveAdapter, whereas exampledaily's, in
        // EditionReadersTest, uses the replica adapter.
        Activity activity = EditionReadersTest.openEEdition("exampletoday");
        ContainerPublishedEditionReaderActivity reader = EditionReadersTest.tapEdition(activity, FeedEditionArchiveAdapter.class, 0, ContainerPublishedEditionReaderActivity.class);
        // In portrait this edition gives four page groups; the same edition in landscape gives
        // three, as pagePickedByIdOpensItsSpread checks.
        assertTrue(waitFor(() -> EditionReadersTest.reader(reader) != null && EditionReadersTest.reader(reader).getPageGroups() != null && EditionReadersTest.reader(reader).getPageGroups().size() == 4, 30000));
        TemplateReader r = (TemplateReader) EditionReadersTest.reader(reader);
        assertEquals("section-1", r.getCurrentPage().getSection());
        ViewPager pager = EditionReadersTest.firstView(r.getView(), ViewPager.class);
        // Page index 2 is checked to belong to section-2, where page 0 belonged to section-1.
        pager.setCurrentItem(2);
        assertTrue(waitFor(() -> r.getCurrentPageIndex() == 2, 5000));
        assertEquals("section-2", r.getCurrentPage().getSection());
        // The action carries an article's page GUID, and the reader must turn to that page, index
        // 3, whose template level is article.
        Action tap = new Action(Action.ActionName.ARTICLE_SELECTED, "section front");
        tap.addParam(Action.ActionParam.PAGE_GUID, "ed-2024-05-01-a2");
        ReaderManagerInstance.getInstance().getActionManager().notify(tap);
        assertTrue(waitFor(() -> r.getCurrentPageIndex() == 3, 5000));
        assertEquals("article", ((com.sollario.reader_sdk.component.object.content.template.TemplatePage) r.getCurrentPage()).getLevel());
        // the article page is its template filled with the article
        assertTrue(waitFor(() -> {
            // Each poll idles the main looper for 100 ms so that posted work, such as loading the
            // filled template, gets to run before the HTML is inspected.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shown(r.getView(), "Central library extends weekend hours");
        }, 10000));
    }

    /** In landscape the feed reader pairs its pages; a page picked by its id opens the spread that holds it. */
    @Test
    public void pagePickedByIdOpensItsSpread() {
        // Set before anything is built; the same four pages then form three groups.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        Activity activity = EditionReadersTest.openEEdition("exampletoday");
        ContainerPublishedEditionReaderActivity reader = EditionReadersTest.tapEdition(activity, FeedEditionArchiveAdapter.class, 0, ContainerPublishedEditionReaderActivity.class);
        assertTrue(waitFor(() -> EditionReadersTest.reader(reader) != null && EditionReadersTest.reader(reader).getPageGroups() != null && EditionReadersTest.reader(reader).getPageGroups().size() == 3, 30000));
        TemplateReader r = (TemplateReader) EditionReadersTest.reader(reader);
        Action tap = new Action(Action.ActionName.ARTICLE_SELECTED, "section front");
        tap.addParam(Action.ActionParam.PAGE_GUID, "today-2024-05-01-p3"); // the second section's front, paired with the first article
        ReaderManagerInstance.getInstance().getActionManager().notify(tap);
        // The wait's result is ignored: the assertion below checks for exactly index 1, the spread
        // holding the picked page, and shows the actual index if the reader moved elsewhere or not
        // at all.
        waitFor(() -> r.getCurrentPageIndex() != 0, 5000);
        assertEquals(1, r.getCurrentPageIndex());
    }

    /**
     * The app's own e-edition, from its start: the eNewspaper tab (a subscriber's), its Today publication, a feed
     * edition tapped; the reader toolbar's Bookmark bookmarks the page and its Settings opens the drawer,
     * whose text size slider resizes the open article.
     */
    @Test
    public void feedEditionOpensFromTheTabAndItsToolbarBookmarksAndOpensSettings() throws Exception {
        // Subscribed before MainActivity is built, so the eNewspaper tab opens as a subscriber's.
        EditionReadersTest.subscribe();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The entry is looked for only inside the navigation panel, so a view with the same text
        // elsewhere is not tapped.
        tap(main.findViewById(com.selrator.maincontroller.R.id.navigation_panel), "eNewspaper");
        assertTrue(waitFor(() -> find(main.getWindow().getDecorView(), "Today") != null, 20000));
        ((View) find(main.getWindow().getDecorView(), "Today").getParent()).performClick(); // its publication tab
        // tapEdition is given MainActivity itself, so the archive list is searched in the main
        // window and the reader intent is read from main.
        ContainerPublishedEditionReaderActivity reader = EditionReadersTest.tapEdition(main, FeedEditionArchiveAdapter.class, 0, ContainerPublishedEditionReaderActivity.class);
        assertTrue(waitFor(() -> EditionReadersTest.reader(reader) != null && EditionReadersTest.reader(reader).getPageGroups() != null
                && EditionReadersTest.reader(reader).getPageGroups().size() == 4, 30000));
        EditionReadersTest.firstView(EditionReadersTest.reader(reader).getView(), ViewPager.class).setCurrentItem(1); // swiped to the article
        // Waits for both the page change and the toolbar's Settings item, so that the toolbar is
        // in place before it is captured and tapped.
        assertTrue(waitFor(() -> EditionReadersTest.reader(reader).getCurrentPageIndex() == 1 && find(reader.getWindow().getDecorView(), "Settings") != null, 10000));
        screenshot(reader.getWindow().getDecorView(), "feedreader");
        tap(reader.getWindow().getDecorView(), "Bookmark");
        // The bookmark is checked against whatever page is current, which is index 1 after the
        // swipe.
        assertTrue(waitFor(() -> ReaderManagerInstance.getInstance().getBookmarkManager().isBookmarked(EditionReadersTest.reader(reader).getCurrentPage()), 5000));
        tap(reader.getWindow().getDecorView(), "Settings");
        TemplatesMenuDrawer drawer = reader.findViewById(com.sollario.timessdk.R.id.ps_menuDrawer);
        // computeScroll is called on each poll to advance the drawer's slide, so that isDrawerOpen
        // can become true while the test waits.
        assertTrue(waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(); }, 5000));
        // its text size slider, moved to the last step by a user's right-arrow presses, re-renders the open article
        SeekBar[] slider = new SeekBar[1];
        assertTrue(waitFor(() -> (slider[0] = EditionReadersTest.firstView(drawer, SeekBar.class)) != null, 5000));
        // One right-arrow key event per step from the current progress up to getMax; for example,
        // progress 1 of max 3 takes two presses. Key events move the slider as a user's input
        // would, rather than setting its progress directly.
        for (int i = slider[0].getProgress(); i < slider[0].getMax(); i++) slider[0].onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // At the last step the article's HTML must carry font-size:2.0em, which the test takes
            // as proof of the re-render.
            return shown(EditionReadersTest.reader(reader).getView(), "font-size:2.0em");
        }, 10000));
        // Library › Bookmarks: the article's row shows its headline, date and image, and opens the article
        reader.finish();
        View tab = find(main.getWindow().getDecorView(), "Library");
        while (!(tab instanceof com.google.android.material.tabs.TabLayout.TabView)) tab = (View) tab.getParent();
        tab.performClick();
        View[] row = new View[1];
        assertTrue(waitFor(() -> {
            // The list is looked up again on each poll, since its content comes after the tab
            // switch; isShown rules out a list that is present but hidden.
            View list = main.findViewById(com.sollario.psreadersdkcontainer.R.id.sollaRio_contentRecycler);
            View title = list != null && list.isShown() ? find(list, "City council approves Riverside Park plan") : null;
            // The row is the title's parent, so the image and the date are searched only within
            // that row.
            row[0] = title != null ? (View) title.getParent() : null;
            android.widget.ImageView image = row[0] != null ? row[0].findViewById(com.sollario.readerui.R.id.imageView) : null;
            // A BitmapDrawable on the image view shows that a bitmap has been set on the row's
            // image.
            return image != null && image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && find(row[0], "Wednesday, May 1, 2024") != null;
        }, 15000));
        screenshot(main.getWindow().getDecorView(), "library_bookmarks");
        row[0].performClick();
        // The row click starts the bookmarked edition reader; its intent is taken and the activity
        // is built from it, as in tapEdition.
        android.content.Intent opened = shadowOf(main).getNextStartedActivity();
        Activity bookmarked = Robolectric.buildActivity(com.sollario.timessdk.ui.activity.BookmarkedEditionReaderActivity.class, opened).setup().get();
        assertTrue(waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shown(bookmarked.getWindow().getDecorView(), "Council member Dana Price");
        }, 10000));
    }

    /** Settings closed on its Data management menu and opened again shows that menu with no old one beneath. */
    @Test
    public void settingsReopenedShowsNoOldMenuBeneath() {
        ContainerPublishedEditionReaderActivity reader = EditionReadersTest.tapEdition(EditionReadersTest.openEEdition("exampletoday"), FeedEditionArchiveAdapter.class, 0, ContainerPublishedEditionReaderActivity.class);
        assertTrue(waitFor(() -> EditionReadersTest.reader(reader) != null && EditionReadersTest.reader(reader).getPageGroups() != null, 30000));
        // Page 1 is shown before the toolbar's Settings item is waited for, as in the tab test.
        EditionReadersTest.firstView(EditionReadersTest.reader(reader).getView(), ViewPager.class).setCurrentItem(1);
        assertTrue(waitFor(() -> find(reader.getWindow().getDecorView(), "Settings") != null, 10000));
        TemplatesMenuDrawer drawer = reader.findViewById(com.sollario.timessdk.R.id.ps_menuDrawer);
        ViewGroup menus = drawer.findViewById(com.sollario.timessdk.R.id.drawer_childContainer);
        for (int i = 0; i < 2; i++) { // opened, left on Data management, closed; then opened again
            // Closed first on each pass, so the first pass starts from a closed drawer and the
            // second closes it while Data management is showing.
            drawer.closeDrawer();
            assertTrue(waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(); }, 5000));
            tap(reader.getWindow().getDecorView(), "Settings");
            assertTrue(waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen() && find(drawer, "Data management") != null; }, 5000));
            tap(drawer, "Data management");
            // Exactly one child in drawer_childContainer means the Data management menu replaced
            // the previous one; a leftover menu from the earlier opening would raise the count
            // above one.
            assertTrue(waitFor(() -> find(drawer, "Delete all data") != null && menus.getChildCount() == 1, 5000));
        }
    }

    /** An article's image, tapped as the page's script reports it, opens the media gallery showing it; its close button closes it. */
    @Test
    public void articleImageOpensTheMediaGalleryAndItsCloseButtonClosesIt() throws Exception {
        Activity activity = EditionReadersTest.openEEdition("exampletoday");
        ContainerPublishedEditionReaderActivity reader = EditionReadersTest.tapEdition(activity, FeedEditionArchiveAdapter.class, 0, ContainerPublishedEditionReaderActivity.class);
        assertTrue(waitFor(() -> EditionReadersTest.reader(reader) != null && EditionReadersTest.reader(reader).getPageGroups() != null, 30000));
        TemplateReader r = (TemplateReader) EditionReadersTest.reader(reader);
        EditionReadersTest.firstView(r.getView(), ViewPager.class).setCurrentItem(1);
        TemplateWebViewFragment[] page = new TemplateWebViewFragment[1];
        assertTrue(waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return (page[0] = shownPage(r.getChildFragmentManager())) != null;
        }, 10000));
        // articleSelected is called directly on the page's script interface with the value sent
        // for a tapped image. The interface is an inner class, so it is created on the shown
        // fragment.
        page[0].new TemplateAndroidInterface().articleSelected("clickedImage");
        Fragment[] gallery = new Fragment[1];
        View[] image = new View[1];
        // The gallery is ready when popoverContainer holds a FragmentArticleMedia whose image view
        // is shown with a bitmap set and whose progress bar is GONE.
        assertTrue(waitFor(() -> (gallery[0] = reader.getSupportFragmentManager().findFragmentById(com.sollario.timessdk.R.id.popoverContainer)) instanceof FragmentArticleMedia
                && (image[0] = gallery[0].getView().findViewById(com.sollario.timessdk.R.id.layout_imageview)) != null && image[0].isShown()
                && ((android.widget.ImageView) image[0]).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && gallery[0].getView().findViewById(com.sollario.timessdk.R.id.progress_bar).getVisibility() == View.GONE, 10000));
        screenshot(reader.getWindow().getDecorView(), "article_media");
        gallery[0].getView().findViewById(com.sollario.timessdk.R.id.close_btn).performClick();
        // Closing must remove the fragment from popoverContainer, so the lookup returns null.
        assertTrue(waitFor(() -> reader.getSupportFragmentManager().findFragmentById(com.sollario.timessdk.R.id.popoverContainer) == null, 5000));
    }

    /** A feed edition whose download failed (its server out of reach) downloads when it is asked for again. */
    @Test
    public void feedEditionDownloadsAgainAfterAFailedDownload() {
        EditionReadersTest.openEEdition("exampletoday");
        IPublishedEditionsManager editions = SdkManagerInstance.getInstance().getPublishedEditionsManager();
        PublishedEdition[] edition = new PublishedEdition[1];
        // The edition list is polled until it contains the wanted edition, since it is fetched
        // only after the tab opens.
        assertTrue(waitFor(() -> (edition[0] = editions.findPublishedEdition("today-2024-04-29", editions.getPublishedEditions(null, null))) != null, 20000));
        // Stopping the stub servers makes the download fail. The listener records the failure in a
        // one-element array, as the anonymous class cannot assign a local variable.
        StubServers.stop();
        boolean[] failed = new boolean[1];
        editions.downloadPublishedEdition(edition[0], new IPublishedEditionListener() {
            public void failed(ContentException ex) { failed[0] = true; }
            public void progressUpdate(String guid, int stageProgress, int stageTotal, int current, int total) { }
            public void downloadedFileList(PublishedEditionContentModel fileList) { }
            public void secondStageComplete(Class<? extends IPublishedEditionDownloader> type) { }
            public void firstStageComplete(PublishedEditionContentModel model) { }
        }, null, false);
        assertTrue(waitFor(() -> failed[0], 20000));
        // Restarted before the second attempt, which is made with no listener. Success is read
        // from isEditionDownloaded, which is non-null once the edition is stored.
        StubServers.start();
        editions.downloadPublishedEdition(edition[0], null, null, false);
        assertTrue(waitFor(() -> editions.isEditionDownloaded(edition[0].getPublishedGUID()) != null, 30000));
    }

    /** Offline, the reader's Editions item hands its browser the editions stored for the open edition's publication. */
    @Test
    public void editionsItemListsTheStoredEditionsOffline() {
        EditionReadersTest.openEEdition("exampledaily");
        // A single stored edition is registered under the publication id, so the browser's result
        // can be compared with this same list.
        java.util.List<TemplateEdition> stored = java.util.Collections.singletonList(new TemplateEdition("ed-2024-05-01"));
        SdkManagerInstance.getInstance().setEditions("pub-example-daily", stored);
        // A null active NetworkInfo makes the device look offline, so the editions have to come
        // from the stored list.
        shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Object[] shown = new Object[1];
        // An anonymous subclass with an instance initializer reaches mCurrentEdition and
        // getEditionsForBrowser from inside the fragment type, without attaching it to an
        // activity. The callback stores the list it receives.
        new EditionsWithToolbarFragment() {{
            setSdkManager(SdkManagerInstance.getInstance());
            mCurrentEdition = new ReaderEdition("ed-2024-05-01");
            mCurrentEdition.setPublicationId("pub-example-daily");
            getEditionsForBrowser(list -> shown[0] = list);
        }};
        // Compared with the stored list; if the callback never ran, shown[0] stays null and the
        // check fails.
        assertEquals(stored, shown[0]);
    }

    /** The web view of the page the reader shows. */
    private static TemplateWebViewFragment shownPage(FragmentManager fm) {
        // Depth-first over fragments and their child managers. A web view fragment counts only
        // when it is resumed and its view and every ancestor are visible. Only added fragments are
        // descended into, as an unattached fragment has no usable child manager.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof TemplateWebViewFragment && f.isResumed() && f.getView() != null && f.getView().isShown()) return (TemplateWebViewFragment) f;
            TemplateWebViewFragment child = f.isAdded() ? shownPage(f.getChildFragmentManager()) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** Whether a web view under v was given html containing text. */
    private static boolean shown(View v, String text) {
        if (v instanceof android.webkit.WebView) {
            // Only the HTML of the last loadDataWithBaseURL call recorded by the shadow is
            // checked; content loaded any other way, or by earlier calls, is not seen.
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL();
            if (data != null && data.data.contains(text)) return true;
        }
        // Then every child is searched; for a view that is not a ViewGroup the loop condition
        // stops at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (shown(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

}

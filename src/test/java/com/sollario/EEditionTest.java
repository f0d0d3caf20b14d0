/*
 * Runs the e-edition tab against a local server. open() hosts the edition fragment in a
 * CompositeActivity and hands it to SollaRioEditionFragmentProcessor with one publication id, its
 * name and a short code. The processor's callback stores the config and commits the fragment. Each
 * test starts from open() and reuses the controller, activity and fragment fields it sets. The SDK
 * singletons are then driven directly to add bookmarks and editions or to load images, and the UI
 * is checked by finding fragments by tag and polling their lists with waitFor; archive,
 * bookmarksList and cover find the views those checks read.
 */
package com.sollario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrerel.plugins.CompositeActivity;
import com.main.paywall.PaywallHelper;
import com.sollario.configlib.model.ConfigModel;
import com.sollario.psreadersdkcontainer.activity.ContainerReplicaActivity;
import com.sollario.psreadersdkcontainer.ui.fragment.tab.TabbedLibraryFragment;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.timessdk.SdkManagerInstance;
import com.sollario.timessdk.util.ListEditionsListener;
import com.sollario.readerui.component.adapter.BookmarksAdapter;
import com.dorbeza.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The e-edition tab as BaseMainActivity.setSollaRioFragment opens it (SDK start with the
 * remote config, edition archive, the replica reader opened from it, library downloads and bookmarks).
 */
public class EEditionTest extends AppTest {

    /**
     * Set by open() and shared with the tests, which pause, resume or save state through the
     * controller.
     */
    private org.robolectric.android.controller.ActivityController<CompositeActivity> controller;
    private CompositeActivity activity;
    private CustomSollaRioEditionFragment fragment;

    private ConfigModel open() {
        controller = Robolectric.buildActivity(CompositeActivity.class).setup();
        activity = controller.get();
        // A plain container with a framework id gives the fragment a place to be committed into.
        FrameLayout content = new FrameLayout(activity);
        content.setId(android.R.id.custom);
        activity.setContentView(content);
        fragment = new CustomSollaRioEditionFragment();
        AtomicReference<ConfigModel> config = new AtomicReference<>();
        // The two lists are publication ids and their names, matched by index; the callback runs
        // once the SDK has its config.
        new SollaRioEditionFragmentProcessor().setFragment(fragment, new ArrayList<>(Arrays.asList("pub-example-daily")),
                new ArrayList<>(Arrays.asList("Example")), "exampledaily", activity, c -> {
                    // Stores the config for open() to return, then adds the fragment; returning
                    // null satisfies the callback's return type.
                    config.set(c);
                    activity.getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commit();
                    return null;
                });
        // Allows up to 20 s for the SDK start, the config fetch and the fragment commit.
        assertTrue(waitFor(() -> fragment.isAdded(), 20000));
        // Null if the callback ran with no config; sdkStartsWithTheRemoteConfig asserts that it
        // isn't.
        return config.get();
    }

    @Test
    public void sdkStartsWithTheRemoteConfig() {
        ConfigModel config = open();
        assertNotNull(config);
        // The short code passed to open() comes back in the config, and the archive's first item
        // carries the publication id.
        assertEquals("exampledaily", config.getApp().getShortname());
        assertEquals("pub-example-daily", config.getArchive().get(0).getItems().get(0).getGuid());
    }

    /** A tab without its own short code (one opened after the SDK started) that refreshes is still answered, though no local config can be built. */
    @Test
    public void refreshWithoutAShortCodeIsAnswered() {
        open();
        // A second fragment given empty lists, so it has no short code of its own.
        CustomSollaRioEditionFragment other = new CustomSollaRioEditionFragment();
        new SollaRioEditionFragmentProcessor().setFragment(other, new ArrayList<>(), new ArrayList<>(), "exampledaily", activity, c -> null);
        // A one-element array so the lambda can record the answer.
        boolean[] answered = new boolean[1];
        other.refreshPublications(c -> { answered[0] = true; return null; });
        assertTrue(waitFor(() -> answered[0], 10000));
    }

    /** The editions and their covers, each its first page fetched from the stand-in on the path PSEndpointManager builds. */
    @Test
    public void editionsTabShowsTheEditions() throws Exception {
        open();
        // Requires three editions and a row showing the first edition's name before the covers are
        // checked.
        assertTrue(waitFor(() -> archive() != null && archive().getAdapter() != null && archive().getAdapter().getItemCount() == 3
                && find(archive(), "Wednesday, May 1, 2024") != null, 20000));
        // The first row's cover counts as loaded once its bitmap is 300 px wide.
        assertTrue(waitFor(() -> cover(archive().getChildAt(0)) != null && cover(archive().getChildAt(0)).getWidth() == 300, 10000));
        screenshot(activity.getWindow().getDecorView(), "eedition");
    }

    /** The edition list asked for a publication is kept for that publication. */
    @Test
    public void editionListIsKeptForItsPublication() {
        open();
        java.util.List<?>[] got = new java.util.List<?>[1];
        // The call returns true when the request is accepted. The listener fills got on success
        // and ignores failures, so a failure shows up as the wait timing out.
        assertTrue(SdkManagerInstance.getInstance().downloadListEditions(null, "cb", null, "pub-example-daily", new ListEditionsListener() {
            public void editionsObtained(java.util.List<TemplateEdition> editions) { got[0] = editions; }
            public void failed(ContentException ex) { }
        }));
        assertTrue(waitFor(() -> got[0] != null, 10000));
        assertEquals(3, got[0].size());
        // assertSame: the SDK keeps the very list it delivered, not a copy.
        assertSame(got[0], SdkManagerInstance.getInstance().getEditions("pub-example-daily"));
    }

    /** A reader without a subscription taps an edition of the publication the config locks: no reader opens. */
    @Test
    public void lockedPublicationIsRefusedWithoutASubscription() {
        open();
        // Precondition: the reader is not premium, so the locked publication must stay closed.
        assertFalse(PaywallHelper.getInstance().isPremiumUser());
        assertTrue(waitFor(() -> archive() != null && archive().getChildCount() > 0, 20000));
        archive().getChildAt(0).performClick();
        // The result is ignored: the wait only gives a start up to 3 s to happen, and the next
        // line requires that none did.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The security manager also denies the reader access to that edition.
        assertFalse(ReaderManagerInstance.getInstance().getSecurityManager().hasAccess("Reader", false, "ed-2024-05-01", "pub-example-daily"));
    }

    /** The tab the user picked stays when the publication list is set again (as a config refresh does) after an earlier state save. */
    @Test
    public void pickedPublicationTabStaysWhenTheListIsSetAgain() {
        open();
        ViewPager[] pager = new ViewPager[1];
        assertTrue(waitFor(() -> {
            androidx.fragment.app.Fragment tab = fragment.getChildFragmentManager().findFragmentByTag("editionsFragment");
            // The publication pager lives inside the editions child fragment; two pages means both
            // publications are listed.
            pager[0] = tab != null && tab.getView() != null ? tab.getView().findViewById(com.sollario.readerui.R.id.ps_multiGroup_pager) : null;
            return pager[0] != null && pager[0].getAdapter() != null && pager[0].getAdapter().getCount() == 2;
        }, 20000));
        // State is saved before the pick, so the list is set again after a state save, the case
        // this test covers.
        controller.pause().stop().saveInstanceState(new android.os.Bundle()).start().resume();
        pager[0].setCurrentItem(1);
        for (int i = 0; i < 2; i++) {
            // Setting the list again must not reset the pager to the first tab; the loop checks
            // this twice to cover repeats.
            fragment.setPublicationsList(null);
            // A condition that never holds, used as a 300 ms pause for posted work.
            waitFor(() -> false, 300);
            assertEquals(1, pager[0].getCurrentItem());
        }
    }

    /** The fragment manager recreates the publications tab through its no-argument constructor. */
    @Test
    public void publicationsTabCanBeRecreated() {
        // FragmentFactory instantiates by reflection through the no-argument constructor and fails
        // if the class has none.
        assertNotNull(new androidx.fragment.app.FragmentFactory().instantiate(getClass().getClassLoader(),
                com.sollario.readerui.fragment.MultiPublicationFragment.class.getName()));
    }

    @Test
    public void tappingAnEditionOpensTheReader() throws Exception {
        // Called before open(), as in each test here that expects the reader to open; the
        // locked-publication test skips it.
        EditionReadersTest.subscribe();
        open();
        assertTrue(waitFor(() -> archive() != null && archive().getChildCount() > 0, 20000));
        archive().getChildAt(0).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertNotNull(reader);
        // The reader intent names the tapped edition by its id.
        assertEquals("ed-2024-05-01", reader.getStringExtra("arg_edition_id"));
        // The reader is built from that intent; a pager with two pages shows that the edition's
        // pages loaded.
        android.app.Activity readerActivity = Robolectric.buildActivity(ContainerReplicaActivity.class, reader).setup().get();
        assertTrue(waitFor(() -> {
            View pager = readerActivity.findViewById(com.sollario.reader_sdk.R.id.readerPager);
            return pager instanceof ViewPager && ((ViewPager) pager).getAdapter() != null && ((ViewPager) pager).getAdapter().getCount() == 2;
        }, 10000));
    }

    @Test
    public void downloadedEditionIsListedInTheLibrary() {
        open();
        // A downloaded edition record is inserted straight into the content manager without any
        // download, so only the listing is tested.
        ReaderEdition edition = new ReaderEdition("ed-2024-04-30");
        edition.setEditionGuid("ed-2024-04-30");
        edition.setPublicationId("pub-example-daily");
        edition.setDate("2024-04-30");
        edition.setName("Tuesday, April 30, 2024");
        edition.setDownloaded(true);
        ReaderManagerInstance.getInstance().getContentManager().insertEdition(edition, null);
        // Tab 1 of the edition fragment is the library; tab 1 inside the library is downloads.
        fragment.getMContentSelectorTabs().getTabAt(1).select();
        assertTrue(waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("libraryFragment") instanceof TabbedLibraryFragment
                && ((TabbedLibraryFragment) fragment.getChildFragmentManager().findFragmentByTag("libraryFragment")).getView() != null, 10000));
        TabbedLibraryFragment library = (TabbedLibraryFragment) fragment.getChildFragmentManager().findFragmentByTag("libraryFragment");
        library.getMContentSelectorTabs().getTabAt(1).select();
        assertTrue(waitFor(() -> {
            androidx.fragment.app.Fragment downloads = library.getChildFragmentManager().findFragmentByTag("downloadsFragment");
            View list = downloads != null && downloads.getView() != null ? downloads.getView().findViewById(com.sollario.psreadersdkcontainer.R.id.sollaRio_contentRecycler) : null;
            // Exactly one row: the inserted edition.
            return list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null && ((RecyclerView) list).getAdapter().getItemCount() == 1;
        }, 15000));
    }

    @Test
    public void bookmarkedPageIsListedAndOpens() {
        EditionReadersTest.subscribe();
        open();
        ReaderEdition edition = new ReaderEdition("ed-2024-05-01");
        edition.setEditionGuid("ed-2024-05-01");
        edition.setPublicationId("pub-example-daily");
        ReaderPage page = new ReaderPage("ed-2024-05-01-p1");
        page.setPageId("ed-2024-05-01-p1");
        page.setPageNum(1);
        // One bookmark on page 1; bookmarksList(1) then waits for its single row before it is
        // tapped.
        ReaderManagerInstance.getInstance().getBookmarkManager().addBookmark(page, edition, false, null);
        fragment.getMContentSelectorTabs().getTabAt(1).select();
        bookmarksList(1).getChildAt(0).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertNotNull(reader);
        assertEquals("ed-2024-05-01", reader.getStringExtra("arg_edition_id"));
    }

    /** A cover load cancelled by its url while pending, as a recycled row does, delivers nothing; asked for again, it delivers. */
    @Test
    public void cancelledCoverLoadDeliversNothing() {
        open();
        // The page image URL as the endpoint manager builds it; the same URL serves as both the
        // load key and the cancel key.
        String url = ReaderManagerInstance.getInstance().getEndpointManager().getPageJpgEndpoint("ed-2024-05-01-p2", 0L).toString();
        int[] delivered = new int[1];
        // Success and failure both count, so any delivery at all fails the first check.
        IContentManager.IContentListener<ByteContent> listener = new IContentManager.IContentListener<ByteContent>() {
            public void deliverContent(ByteContent content) { delivered[0]++; }
            public void failed(ContentException ex) { delivered[0]++; }
        };
        ReaderManagerInstance.getInstance().getImageManager().loadImage(new android.widget.ImageView(activity), url, null, listener);
        // Cancelled right after the load starts, while it is still pending.
        ReaderManagerInstance.getInstance().getContentManager().cancel(url);
        // Nothing may arrive within 3 s of the cancel.
        assertFalse(waitFor(() -> delivered[0] > 0, 3000));
        ReaderManagerInstance.getInstance().getImageManager().loadImage(new android.widget.ImageView(activity), url, null, listener);
        // Exactly one: the new load delivers, and the cancelled one never arrives late.
        assertTrue(waitFor(() -> delivered[0] == 1, 10000));
    }

    /** The Library's bookmarks list, once it holds and shows count rows. */
    private RecyclerView bookmarksList(int count) {
        // Looks up libraryFragment, then its bookmarksFragment, then that fragment's recycler; any
        // of them may not exist yet.
        RecyclerView[] shown = new RecyclerView[1];
        assertTrue(waitFor(() -> {
            androidx.fragment.app.Fragment library = fragment.getChildFragmentManager().findFragmentByTag("libraryFragment");
            androidx.fragment.app.Fragment bookmarks = library != null ? library.getChildFragmentManager().findFragmentByTag("bookmarksFragment") : null;
            View list = bookmarks != null && bookmarks.getView() != null ? bookmarks.getView().findViewById(com.sollario.psreadersdkcontainer.R.id.sollaRio_contentRecycler) : null;
            shown[0] = list instanceof RecyclerView ? (RecyclerView) list : null;
            // Both counts must match, items in the adapter and rows laid out, so a row can be
            // clicked right away.
            return shown[0] != null && shown[0].getAdapter() != null && shown[0].getAdapter().getItemCount() == count && shown[0].getChildCount() == count;
        }, 15000));
        return shown[0];
    }

    /** A bookmark removed from the list by its toggle: the row that moves up into its place still opens its page. */
    @Test
    public void rowBelowARemovedBookmarkStillOpens() {
        EditionReadersTest.subscribe();
        open();
        ReaderEdition edition = new ReaderEdition("ed-2024-05-01");
        edition.setEditionGuid("ed-2024-05-01");
        edition.setPublicationId("pub-example-daily");
        for (int n = 1; n <= 2; n++) {
            ReaderPage page = new ReaderPage("ed-2024-05-01-p" + n);
            page.setPageId("ed-2024-05-01-p" + n);
            page.setPageNum(n);
            ReaderManagerInstance.getInstance().getBookmarkManager().addBookmark(page, edition, false, null);
        }
        fragment.getMContentSelectorTabs().getTabAt(1).select();
        RecyclerView shown = bookmarksList(2);
        BookmarksAdapter adapter = (BookmarksAdapter) shown.getAdapter();
        // The toggle on the first bookmark, called with no view, removes it from the list.
        adapter.handleDownloadButtonClick(null, adapter.getItems().get(0));
        assertTrue(waitFor(() -> adapter.getItemCount() == 1 && shown.getChildCount() == 1, 5000));
        // Position 0 now holds the former second row, and tapping it must still start the reader.
        shown.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The last bookmark removed while the app is in the background (as from the reader), the list is empty on return. */
    @Test
    public void bookmarksListEmptiesWhenItsLastBookmarkIsRemoved() {
        open();
        ReaderEdition edition = new ReaderEdition("ed-2024-05-01");
        // This edition gets no publication id.
        edition.setEditionGuid("ed-2024-05-01");
        ReaderPage page = new ReaderPage("ed-2024-05-01-p1");
        page.setPageId("ed-2024-05-01-p1");
        page.setPageNum(1);
        ReaderManagerInstance.getInstance().getBookmarkManager().addBookmark(page, edition, false, null);
        fragment.getMContentSelectorTabs().getTabAt(1).select();
        RecyclerView shown = bookmarksList(1);
        // The bookmark is removed while paused, as when the reader removes it; the list must catch
        // up after resume.
        controller.pause();
        ReaderManagerInstance.getInstance().getBookmarkManager().removeBookmark(page, edition, false, null);
        controller.resume();
        assertTrue(waitFor(() -> shown.getAdapter().getItemCount() == 0, 5000));
    }

    /** The bitmap an image view under v shows, or null. */
    private static android.graphics.Bitmap cover(View v) {
        // Depth-first: the first ImageView holding a BitmapDrawable wins.
        if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable)
            return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.graphics.Bitmap b = cover(((android.view.ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    private RecyclerView archive() {
        // Null until the archive list is inflated, which is why callers check for null in their
        // waits.
        View v = activity.findViewById(com.sollario.readerui.R.id.ps_widget_contentRecyclerView_recyclerView);
        return v instanceof RecyclerView ? (RecyclerView) v : null;
    }
}

/*
 * Drives MainActivity under Robolectric to check the main screen: the top-bar section tabs, the
 * bottom navigation swapping the content fragment, section fronts built from
 * PageBuilderAPIResponse JSON, image URL rewriting, and listener cleanup on destroy. Most tests
 * begin with start(), which builds the activity and waits until the first front's lead headline is
 * found, so later steps act on a loaded front. content() reads whichever fragment the bottom tabs
 * put in the content container, and tests use its type to tell which tab is showing.
 * FavouritesPending replaces the article-manager lookup with one that never emits and counts its
 * subscribers in a static counter, so a test can check that destroying the screen releases each
 * subscription.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.activities.MainActivity;
import com.evrerel.android.commons.config.Constants;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutAdapter;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.SectionFrontsFragment;
import com.evrerel.flagship.features.sections.model.Mapper;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Section;
import com.google.android.material.tabs.TabLayout;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;
import com.selrator.games.GamesLandingPageFragment;
import com.selrator.network.ImageResizerProxy;
import com.selrator.mainmenu.SectionsMenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.subjects.Subject;

/** The main screen's top-bar section tabs and section fronts, and the bottom tab router. */
public class MainScreenTest extends AppTest {

    /**
     * Builds and sets up the activity, then fails the test unless the front's lead headline
     * appears within 10 seconds. Without this wait, later lookups of tabs, pagers or lists could
     * run before the front has any content.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> find(activity.findViewById(com.selrator.maincontroller.R.id.content),
                "Live updates: storm brings heavy rain to the region") != null, 10000));
        return activity;
    }

    /**
     * Returns the fragment currently in the content container, or null if none has been added yet.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(com.selrator.maincontroller.R.id.content);
    }

    /**
     * Tab index 1 is expected to be Local in the configured top sections. Selecting it must move
     * the front pager to page 1 and load that page's own story.
     */
    @Test
    public void topBarTabShowsThatSectionsFront() {
        MainActivity activity = start();
        TabLayout.Tab local = ((TabLayout) activity.findViewById(com.selrator.maincontroller.R.id.tab_layout)).getTabAt(1);
        assertEquals("Local", String.valueOf(local.getText()));
        local.select();
        SectionFrontsFragment fronts = (SectionFrontsFragment) content(activity);
        // The current fragment is checked for null before its view is read, because the pager can
        // report the new page before that page's fragment exists.
        assertTrue(waitFor(() -> fronts.getPager().getCurrentItem() == 1 && fronts.getPager().getCurrentFragment() != null
                && find(fronts.getPager().getCurrentFragment().getView(), "City council approves Riverside Park plan") != null, 10000));
        assertEquals("Local", fronts.getPager().getSectionTitle());
    }

    /**
     * Waits for a network image view under the content to hold a drawable with a nonzero intrinsic
     * width, which proves an image actually loaded before the resizer's log is read.
     */
    @Test
    public void frontPhotosComeThroughTheImageResizer() {
        MainActivity activity = start();
        assertTrue(waitFor(() -> {
            NetworkAnimatedImageView photo = AdsTest.find(activity.findViewById(com.selrator.maincontroller.R.id.content), NetworkAnimatedImageView.class);
            return photo != null && photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() > 0;
        }, 10000));
        // rewritten to a signed resizer URL on the stand-in, not left as the origin URL after an error
        assertTrue(ShadowLog.getLogsForTag(ImageResizerProxy.TAG).stream().anyMatch(l -> l.msg.startsWith("Rewriting Image URL")));
        // Both checks read the same tag's log: at least one rewrite must have happened, and no
        // rewrite may have reported an error.
        assertTrue(ShadowLog.getLogsForTag(ImageResizerProxy.TAG).stream().noneMatch(l -> l.msg.startsWith("Error with imageURL")));
    }

    /**
     * Each tap is followed by a wait on the content fragment's type. The sequence Sections, Top
     * News, Games, Top News covers switching away and back, and also leaving Games.
     */
    @Test
    public void bottomTabsSwapTheContent() {
        MainActivity activity = start();
        View nav = activity.findViewById(com.selrator.maincontroller.R.id.navigation_panel);
        tap(nav, "Sections");
        assertTrue(waitFor(() -> content(activity) instanceof SectionsMenuFragment, 5000));
        tap(nav, "Top News");
        assertTrue(waitFor(() -> content(activity) instanceof SectionFrontsFragment, 5000));
        tap(nav, "Games");
        assertTrue(waitFor(() -> content(activity) instanceof GamesLandingPageFragment, 5000));
        tap(nav, "Top News"); // pops Games off the back stack, restoring the front's pages first
        // The check looks for the lead headline rather than the fragment type, which proves the
        // front's pages were rebuilt after returning from Games.
        assertTrue(waitFor(() -> find(content(activity).getView(), "Live updates: storm brings heavy rain to the region") != null, 10000));
    }

    @Test
    public void frontShowsAStoryWithoutLink() {
        MainActivity activity = start();
        // Looks up the SectionLayoutView under the content container by its class. The test relies
        // on start() having shown one.
        SectionLayoutView front = AdsTest.find(activity.findViewById(com.selrator.maincontroller.R.id.content), SectionLayoutView.class);
        // The layout's only story carries a headline and nothing else, with no link, image or
        // other fields. The test passes only if such a bare story still renders its headline.
        front.update(Mapper.INSTANCE.getGson().fromJson("{\"name\":\"Top News\",\"regions\":{\"main-content\":{\"location\":\"main-content\",\"items\":"
                + "[{\"item_type\":\"homepage/story\",\"feature_name\":\"story\",\"items\":[{\"headline\":{\"text\":\"Road closed at Elm Street\"}}]}]}}}",
                PageBuilderAPIResponse.class));
        assertTrue(waitFor(() -> find(front, "Road closed at Elm Street") != null, 10000));
    }

    @Test
    public void sectionsUpdateAddsTabsAfterTheExistingOnes() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(com.selrator.maincontroller.R.id.tab_layout);
        int count = tabs.getTabCount();
        // Appends a section to the shared config's top-sections list before sending the broadcast.
        // With 5 tabs before the update, the rebuilt strip must have 6, with More Local at index
        // 5, so the existing tabs keep their positions.
        LatApp.instance.getConfigManager().getSectionsBarConfig().getTopSections().add(new Section("/local", "More Local"));
        activity.sendBroadcast(new Intent(Constants.INTENT_SECTIONS_UPDATED));
        assertTrue(waitFor(() -> tabs.getTabCount() == count + 1, 5000));
        assertEquals("More Local", String.valueOf(tabs.getTabAt(count).getText()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void leftFrontNoLongerDrivesTheTabs() {
        MainActivity activity = start();
        SectionFrontsFragment fronts = (SectionFrontsFragment) content(activity);
        // A sections update is sent while the front is still shown, before the test moves to the
        // Sections menu.
        activity.sendBroadcast(new Intent(Constants.INTENT_SECTIONS_UPDATED));
        tap(activity.findViewById(com.selrator.maincontroller.R.id.navigation_panel), "Sections");
        assertTrue(waitFor(() -> content(activity) instanceof SectionsMenuFragment, 5000));
        // a late emission of the front just left must not bring its tabs back over the menu
        ((Subject<Collection<String>, Collection<String>>) fronts.getSections()).onNext(Collections.singletonList("Old Front"));
        // The condition never holds, so this waits the full 500 ms, which gives a subscriber that
        // was wrongly kept time to restore the tab.
        waitFor(() -> false, 500);
        // Searches the whole decor view, so a tab titled Old Front would be found wherever the tab
        // strip sits.
        assertNull(find(activity.getWindow().getDecorView(), "Old Front"));
    }

    @Test
    public void destroyedScreenStopsListeningForSectionUpdates() {
        // Takes the activity through setup and then through pause, stop and destroy in order. It
        // then asks the application's shadow for receivers matching the sections-updated intent;
        // any receiver left over would be one that outlived the screen.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Constants.INTENT_SECTIONS_UPDATED)).isEmpty());
    }

    /** The main screen while its favourites lookup is still running; counts the lookups listening. */
    public static class FavouritesPending extends MainActivity {
        /**
         * Incremented on each subscribe and decremented on each unsubscribe, so after teardown it
         * reads 0 only if every lookup the activity started was released.
         */
        static final AtomicInteger listening = new AtomicInteger();

        @Override
        public Observable<? extends ArticleManager> getArticleManager() {
            // never() emits nothing and does not complete, so the count can drop only when the
            // activity unsubscribes.
            return Observable.<ArticleManager>never().doOnSubscribe(listening::incrementAndGet).doOnUnsubscribe(listening::decrementAndGet);
        }
    }

    /**
     * Runs FavouritesPending in place of MainActivity. The extra pause and resume before teardown
     * cover any lookup started again on resume, which destroy must also release.
     */
    @Test
    public void destroyedScreenStopsLoadingFavourites() throws Exception {
        // The ActivityInfo copy constructor keeps all of MainActivity's registered attributes, so
        // only the name changes on the next line.
        ActivityInfo info = new ActivityInfo(LatApp.instance.getPackageManager().getActivityInfo(new ComponentName(LatApp.instance, MainActivity.class), 0));
        info.name = FavouritesPending.class.getName(); // the main screen's manifest entry and theme
        // Registers the renamed entry with the shadow package manager so that building
        // FavouritesPending finds it.
        shadowOf(LatApp.instance.getPackageManager()).addOrUpdateActivity(info);
        ActivityController<FavouritesPending> screen = Robolectric.buildActivity(FavouritesPending.class).setup();
        // At least one lookup must be listening before teardown, or the final zero would prove
        // nothing.
        assertTrue(waitFor(() -> FavouritesPending.listening.get() > 0, 10000));
        screen.pause().resume().pause().stop().destroy();
        assertEquals(0, FavouritesPending.listening.get());
    }

    /** Shows the layout on the shown front and returns its list once built. */
    private static RecyclerView show(SectionLayoutView front, PageBuilderAPIResponse layout) {
        front.update(layout);
        RecyclerView list = AdsTest.find(front, RecyclerView.class);
        // The awaited headline is fixed, so any layout passed in must contain a story headed
        // Bridge reopens. The test also waits for page building to stop, so the returned list
        // reflects the whole layout.
        assertTrue(waitFor(() -> find(front, "Bridge reopens") != null && !((SectionLayoutAdapter) list.getAdapter()).isBuildingPage(), 10000));
        return list;
    }

    /** A front of two text-only stories. */
    private static PageBuilderAPIResponse twoStories() {
        // Parses a new response on every call, which gives each test its own instance.
        // frontBuiltPageByPageTellsTheListEveryChange passes that one instance to both show and
        // updateModel.
        return Mapper.INSTANCE.getGson().fromJson("{\"name\":\"Top News\",\"regions\":{\"main-content\":{\"location\":\"main-content\",\"items\":["
                + "{\"item_type\":\"homepage/story\",\"feature_name\":\"story\",\"items\":[{\"headline\":{\"text\":\"Road closed at Elm Street\"}}]},"
                + "{\"item_type\":\"homepage/story\",\"feature_name\":\"story\",\"items\":[{\"headline\":{\"text\":\"Bridge reopens\"}}]}]}}}",
                PageBuilderAPIResponse.class);
    }

    @Test
    public void frontBuiltPageByPageTellsTheListEveryChange() {
        MainActivity activity = start();
        PageBuilderAPIResponse layout = twoStories();
        RecyclerView list = show(AdsTest.find(activity.findViewById(com.selrator.maincontroller.R.id.content), SectionLayoutView.class), layout);
        SectionLayoutAdapter adapter = (SectionLayoutAdapter) list.getAdapter();
        List<Integer> told = new ArrayList<>(); // the cell types as the list learns them from the notifications
        // Follows RecyclerView's notification contract. onChanged rebuilds the list from scratch,
        // and inserts use add(i, ...) so that later entries shift down. Range changes overwrite
        // entries in place. Removals delete at start count times, because each removal shifts the
        // next item into start: removing 2 from start 3 of [a,b,c,d,e,f] removes d, then e.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                told.clear();
                // Reuses its own insert handler over the whole range to rebuild the list from the
                // adapter's current types.
                onItemRangeInserted(0, adapter.getItemCount());
            }
            @Override public void onItemRangeInserted(int start, int count) {
                for (int i = start; i < start + count; i++) told.add(i, adapter.getItemViewType(i));
            }
            @Override public void onItemRangeChanged(int start, int count) {
                for (int i = start; i < start + count; i++) told.set(i, adapter.getItemViewType(i));
            }
            @Override public void onItemRangeRemoved(int start, int count) {
                for (int i = 0; i < count; i++) told.remove(start);
            }
        });
        // pages one story tall: each story comes with a progress cell below it, the final list has none
        adapter.updateModel(layout, activity.getScreenSize(), adapter.getWidth(), adapter.getAllItems().get(0).getBottom(), activity.isPhone(), null);
        assertTrue(waitFor(() -> !adapter.isBuildingPage(), 10000));
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
        assertEquals(types, told);
        // Two entries means that every progress cell added during building was removed again,
        // leaving only the two stories.
        assertEquals(2, told.size());
    }

    @Test
    public void scrollToShowsThatCellAtTheTop() {
        MainActivity activity = start();
        SectionLayoutView front = AdsTest.find(activity.findViewById(com.selrator.maincontroller.R.id.content), SectionLayoutView.class);
        RecyclerView list = AdsTest.find(front, RecyclerView.class);
        // Waits for page building to finish so the list holds the full front, including position
        // 6, before the scroll.
        assertTrue(waitFor(() -> !((SectionLayoutAdapter) list.getAdapter()).isBuildingPage(), 10000));
        front.scrollTo(6); // a story below the first screen
        // The check requires getTop() to be 0, not just that the view exists, so a scroll that
        // only brings cell 6 into view fails; the cell must be pinned to the list's top edge.
        assertTrue(waitFor(() -> list.getLayoutManager().findViewByPosition(6) != null && list.getLayoutManager().findViewByPosition(6).getTop() == 0, 5000));
    }

    @Test
    public void cellsWithDecorationKeepTheirHeight() {
        MainActivity activity = start();
        RecyclerView list = show(AdsTest.find(activity.findViewById(com.selrator.maincontroller.R.id.content), SectionLayoutView.class), twoStories());
        // Adds 8 px above and 8 px below every cell, 16 px per cell in all.
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
                out.set(0, 8, 0, 8);
            }
        });
        SectionLayoutAdapter adapter = (SectionLayoutAdapter) list.getAdapter();
        // Records the adapter's stored height for the first item before any relayout, to compare
        // against after each pass.
        int height = adapter.getAllItems().get(0).getHeight();
        // Runs three layout passes so that a height that grows by the decoration on every layout
        // would be caught. The stored height must stay fixed and the child view must be 16 px
        // shorter, for example 300 and 284 on every pass.
        for (int i = 0; i < 3; i++) {
            list.requestLayout();
            // The return value is ignored; the asserts that follow fail on their own if the layout
            // did not settle.
            waitFor(() -> !list.isLayoutRequested(), 1000);
            assertEquals(height, adapter.getAllItems().get(0).getHeight());
            assertEquals(height - 16, list.getChildAt(0).getHeight());
        }
    }
}

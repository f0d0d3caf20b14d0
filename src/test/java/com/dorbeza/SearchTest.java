/*
 * Calls the app's SearchManager against the configured search URL, takes each result with
 * toBlocking().first(), and opens a result to check the intent it starts. It also feeds
 * SearchAdapter a result with a total of 1200 and 480 loaded rows to see which range it asks its
 * load-more callback for at the end of those rows. Through MainActivity, it shows search results
 * from an ACTION_SEARCH intent and checks that back leaves them, and separately that back
 * collapses an expanded SearchView.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;

import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.MainActivity;
import com.evrerel.flagship.content.search.SearchResult;
import com.evrerel.flagship.features.search.SearchAdapter;
import com.evrerel.flagship.features.search.SearchManager;
import com.selrator.articles.ArticlesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The app's search manager pages through the search server's results and opens one; the search screen lists them. */
public class SearchTest extends AppTest {

    @Test
    public void searchPagesAndOpensResult() {
        SearchManager manager = LatApp.instance.getMainAppController().getSearchManager();
        String url = LatApp.instance.getConfigManager().getAppConfig().getSearchUrl();
        // The two calls differ only in the third argument, 0 and then 1, with 1 as the fourth.
        // Each must return one item, and the two items must differ, so the third argument pages
        // through the results.
        SearchResult first = manager.doSearch(url, "park", 0, 1).toBlocking().first();
        SearchResult second = manager.doSearch(url, "park", 1, 1).toBlocking().first();
        assertEquals(1, first.getItems().size());
        assertEquals(1, second.getItems().size());
        assertNotEquals(first.getItems().get(0).getUrl(), second.getItems().get(0).getUrl());

        Activity host = ArticlesTest.host();
        // A new empty View is passed as the clicked view; only the class and URL of the started
        // intent are checked.
        manager.onItemClicked(host, new View(host), first.getItems().get(0));
        Intent intent = ArticlesTest.next(host);
        assertEquals(LatArticlesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ArticlesTest.PARK, intent.getStringExtra(ArticlesActivity.PARAM_URL));
    }

    @Test
    public void pagingStopsAtTheResultLimit() {
        SearchManager manager = LatApp.instance.getMainAppController().getSearchManager();
        String url = LatApp.instance.getConfigManager().getAppConfig().getSearchUrl();
        SearchResult first = manager.doSearch(url, "park", 0, 1).toBlocking().first();
        Activity host = ArticlesTest.host();
        SearchAdapter adapter = new SearchAdapter(host, null);
        // Holds the start and size the adapter passes to its load-more callback.
        long[] asked = new long[2];
        adapter.setLoadMore((start, size) -> { asked[0] = start; asked[1] = size; });
        // Loads 480 copies of one result under a total of 1200. Asking for view 480, one past the
        // last loaded row, must request 20 more starting at 480.
        adapter.updateData(new SearchResult(1200, Collections.nCopies(480, first.getItems().get(0))));
        adapter.onComplete();
        adapter.getView(480, null, new FrameLayout(host));
        assertEquals(480, asked[0]);
        assertEquals(20, asked[1]);
    }

    @Test
    public void searchScreenListsResults() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers the ACTION_SEARCH intent to the activity that is already set up
        // instead of starting a new one.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "park"));
        View root = controller.get().getWindow().getDecorView();
        assertTrue(waitFor(() -> ArticlesTest.shows(root, "Central library extends weekend hours"), 10000));
        assertTrue(ArticlesTest.shows(root, "City council approves Riverside Park plan"));
        screenshot(root, "search");
        controller.get().onBackPressed();
        // Back from the results must bring the front back, found by its lead headline in the same
        // decor view.
        assertTrue(waitFor(() -> find(root, "Live updates: storm brings heavy rain to the region") != null, 10000));
    }

    @Test
    public void backClosesTheOpenSearchView() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchView search = main.findViewById(com.selrator.maincontroller.R.id.search_view);
        // Expands the search view; back must collapse it rather than leave the screen.
        search.setIconified(false);
        main.onBackPressed();
        assertTrue(search.isIconified());
    }
}

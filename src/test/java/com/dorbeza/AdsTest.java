/*
 * Robolectric tests that ad slots show their placeholder image when no ad fills, that inline ads
 * follow the paragraphs they are keyed to, and that a gallery with a large ad interval still
 * opens. No-fill is detected through the A9AdUtil log tag, and most checks retry their condition
 * through waitFor from AppTest with 10000 as its limit.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.activities.MainActivity;
import com.dorbeza.ads.sections.LatAdBigBoxView;
import com.dorbeza.config.AdsA9Config;
import com.dorbeza.fragments.AdGalleryView;
import com.dorbeza.mainapp.LatMainNavigation;
import com.evrerel.flagship.features.articles.AdViewInfo;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.InlineAdItem;
import com.evrerel.flagship.features.articles.models.TextItem;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** Ad slots built from the config show their placeholder on no fill. */
public class AdsTest extends AppTest {
    /**
     * Start of the no-fill log message; tests append the expected key-values and closing brace, or
     * just the brace for a request without key-values.
     */
    static final String UNIT = "No fill for /1234/exampledaily/local {";

    /**
     * Depth-first search that returns the view itself when it matches, else the first match among
     * its descendants, or null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        T found = type.isInstance(v) ? type.cast(v) : null;
        // The loop stops as soon as a child subtree yields a match.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found = find(((ViewGroup) v).getChildAt(i), type);
        return found;
    }

    /**
     * True once the slot exists, an ImageView sits inside it, and the log holds a no-fill message
     * containing the given request text.
     */
    static boolean unfilled(Activity a, Class<? extends View> slot, String request) {
        View ad = find(a.getWindow().getDecorView(), slot);
        return ad != null && find(ad, ImageView.class) != null
                && ShadowLog.getLogsForTag("A9AdUtil").stream().anyMatch(l -> l.msg.contains(request));
    }

    @Test
    public void frontShowsBigBoxAndFooterAds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> {
            // Scrolls the list 300 pixels on each check, so the slot comes into view and gets laid
            // out.
            find(main.getWindow().getDecorView(), RecyclerView.class).scrollBy(0, 300);
            return unfilled(main, LatAdBigBoxView.class, UNIT + "app=android, pos=atf}");
        }, 10000));
        View footer = main.findViewById(R.id.sections_footer_container);
        // The footer slot is checked only by its ad unit id, not by fill.
        assertEquals("/1234/exampledaily/local", find(footer, AdManagerAdView.class).getAdUnitId());
    }

    @Test
    public void articleShowsItsHeaderAd() {
        Activity article = ArticlesTest.open(ArticlesTest.host(), ArticlesTest.PARK);
        // The header slot is the articles package's LatAdBigBoxView, not the sections one; the
        // bare prefix matches a request with any key-values.
        assertTrue(waitFor(() -> unfilled(article, com.dorbeza.ads.articles.LatAdBigBoxView.class, UNIT), 10000));
    }

    @Test
    public void adKeyedAfterAParagraphFollowsIt() {
        ArticleModel article = new ArticleModel();
        TextItem first = new TextItem(), last = new TextItem();
        first.setContent("First");
        last.setContent("Last");
        first.setMime("text/plain");
        last.setMime("text/plain");
        article.setItems(Arrays.asList(first, last));
        SparseArray<AdViewInfo> ads = new SparseArray<>();
        // Each AdViewInfo is given as a lambda returning the INLINE ordinal; keys 1 and 2 place
        // ads after the first and the second paragraph.
        ads.put(1, () -> AdViewInfo.AdType.INLINE.ordinal());
        ads.put(2, () -> AdViewInfo.AdType.INLINE.ordinal());
        List<Object> entries = new RecyclerAdapterHelper(ArticlesTest.host(), null, 0).getContentItemsFromArticle(article, ads);
        // Entry 0 is left unchecked; the expected order from 1 on is First, ad, Last, ad.
        assertEquals("First", entries.get(1).toString().trim());
        assertTrue(entries.get(2) instanceof InlineAdItem);
        assertEquals("Last", entries.get(3).toString().trim());
        assertTrue(entries.get(4) instanceof InlineAdItem);
    }

    @Test
    public void galleryAddsAnAdPage() {
        Activity host = ArticlesTest.host();
        new LatMainNavigation().openGallery(host, ArticlesTest.PARK);
        Activity gallery = Robolectric.buildActivity(LatGalleryActivity.class, ArticlesTest.next(host)).setup().get();
        // A closing brace right after the prefix means the gallery request carries no key-values.
        assertTrue(waitFor(() -> unfilled(gallery, AdGalleryView.class, UNIT + "}"), 10000));
    }

    @Test
    public void galleryShorterThanItsOneAdPositionOpens() {
        // Replaces the A9 config in the shared app config before the gallery opens, so an ad is
        // due only after 50 pages and only once; Gson's lenient parsing accepts the single-quoted
        // JSON.
        LatApp.instance.getConfigManager().getAppConfig().setAdsA9(new Gson().fromJson("{'enabled': true,"
                + " 'slot_uuid_gallery_300x250': 'gallery-300x250', 'galleryCountBeforeAd': 50, 'galleryAdOnlyOnce': true}", AdsA9Config.class));
        Activity host = ArticlesTest.host();
        new LatMainNavigation().openGallery(host, ArticlesTest.PARK);
        Activity gallery = Robolectric.buildActivity(LatGalleryActivity.class, ArticlesTest.next(host)).setup().get();
        View root = gallery.getWindow().getDecorView();
        // Passing needs the story's headline to show and the error curtain to be hidden, so a
        // gallery shorter than its ad position opens normally.
        assertTrue(waitFor(() -> ArticlesTest.shows(root, "City council approves Riverside Park plan"), 10000));
        assertNotEquals(View.VISIBLE, root.findViewById(com.lorvalor.android.articles.R.id.gallery_error_curtain).getVisibility());
    }
}

/*
 * Exercises the photo gallery both through its screen and through GalleryHelper alone. Screen
 * tests build LatGalleryActivity from an intent made by LatMainNavigation.openGallery or
 * createGalleryIntent, then poll until the photo pager has an adapter. FourPhotoGallery swaps in
 * four known photos so page counts and the counter text can be predicted.
 * galleryOpensAtTheSelectedPhoto changes the shared app config on LatApp.instance before its loop
 * and the targeting flag during it.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.config.AdsA9Config;
import com.dorbeza.mainapp.LatMainNavigation;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem;
import com.evrerel.flagship.features.articles.models.GalleryButtonItem;
import com.evrerel.flagship.features.articles.models.GalleryChildItem;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.recycler.GalleryHelper;
import com.evrerel.flagship.features.photos.GalleryService;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A gallery opened as the app opens it shows its photos and captions from the article server. */
public class GalleryTest extends AppTest {

    @Test
    public void galleryShowsPhotoCaption() throws Exception {
        Activity host = ArticlesTest.host();
        new LatMainNavigation().openGallery(host, ArticlesTest.PARK);
        Activity gallery = Robolectric.buildActivity(LatGalleryActivity.class, ArticlesTest.next(host)).setup().get();
        View root = gallery.getWindow().getDecorView();
        boolean loaded = waitFor(() -> root.findViewById(com.lorvalor.android.articles.R.id.photo_pager) != null
                && ((androidx.viewpager.widget.ViewPager) root.findViewById(com.lorvalor.android.articles.R.id.photo_pager)).getAdapter() != null, 10000);
        // The message carries the error curtain's visibility, telling a failed load from a slow
        // one.
        assertTrue("error curtain " + root.findViewById(com.lorvalor.android.articles.R.id.gallery_error_curtain).getVisibility(), loaded);
        // The caption shown equals the article's headline.
        assertTrue(waitFor(() -> ArticlesTest.shows(root, "City council approves Riverside Park plan"), 10000));
        screenshot(root, "gallery");
    }

    /** An article's embedded gallery of 5 photos, with the app's count of photos shown inline. */
    @Test
    public void embeddedGalleryOpensInOrderAndClosesBack() {
        // Number of photos shown inline, read from resources and passed to the helper.
        int shown = LatApp.instance.getResources().getInteger(com.lorvalor.android.articles.R.integer.embedded_gallery_display_count);
        List<GalleryChildItem> images = new ArrayList<>();
        for (int i = 0; i < 5; i++) images.add(new GalleryChildItem());
        GalleryParentItem parent = new GalleryParentItem();
        parent.setImages(images);
        parent.setCloseGalleryButton(new CloseGalleryButtonItem(parent));
        GalleryHelper helper = new GalleryHelper(Object::hashCode, shown);
        List<Object> items = new ArrayList<>(Arrays.asList("text", parent, "more text"));
        helper.addStaticGalleryItemsTo(items);
        // Snapshot of the collapsed list, compared after closing.
        List<Object> closed = new ArrayList<>(items);

        // The button stands for the remaining 4 photos; after insertion photos 1 to 4 sit at
        // positions 2 to 5 and the close button at position 6.
        helper.insertGalleryChildItems(new GalleryButtonItem(parent, images.size() - 1), parent, items);
        assertEquals(images.subList(1, 5), items.subList(2, 6));
        assertEquals(parent.getCloseGalleryButton(), items.get(6));
        // Closing must return the list to the snapshot exactly.
        helper.closeGallery(parent, items);
        assertEquals(closed, items);
    }

    /** The gallery of the park article with four photos: the park, the library, the soccer final and the hawks. */
    public static class FourPhotoGallery extends LatGalleryActivity {
        @Override
        public GalleryService getGalleryService() {
            // Wraps the parent's service and replaces the loaded model's photos with four local
            // images, which makes soccer the third photo, at index 2.
            return url -> super.getGalleryService().getGallery(url).map(model -> {
                List<AttachedImageItem> photos = new ArrayList<>();
                for (String name : new String[]{"riverside-park", "library", "soccer", "basketball"}) {
                    photos.add(new AttachedImageItem());
                    photos.get(photos.size() - 1).setSurfaceUrl("http://127.0.0.1:8765/images/" + name + ".png");
                }
                model.setImages(photos);
                return model;
            });
        }
    }

    /** Opened at its third photo, with the ad shown once after the first photo, then with no ads. */
    @Test
    public void galleryOpensAtTheSelectedPhoto() {
        // Ads on, with one gallery ad after the first photo and shown only once.
        LatApp.instance.getConfigManager().getAppConfig().setAdsA9(new Gson().fromJson("{'enabled': true,"
                + " 'slot_uuid_gallery_300x250': 'gallery-300x250', 'galleryCountBeforeAd': 1, 'galleryAdOnlyOnce': true}", AdsA9Config.class));
        // The first pass, with ads, expects page 3; the second, with targeting off, expects page
        // 2.
        for (int page : new int[]{3, 2}) {
            Activity gallery = Robolectric.buildActivity(FourPhotoGallery.class, LatGalleryActivity.createGalleryIntent(
                    LatApp.instance, ArticlesTest.PARK, "http://127.0.0.1:8765/images/soccer.png")).setup().get();
            androidx.viewpager.widget.ViewPager pager = gallery.findViewById(com.lorvalor.android.articles.R.id.photo_pager);
            // Pages are the 4 photos plus one ad when ads run: 5 pages, which is 2 + 3, on the
            // first pass; 4, which is 2 + 2, on the second.
            assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 + page, 10000));
            // The pager opens on soccer: index 2 among the photos, moved to 3 by the ad placed
            // after the first photo.
            assertEquals(page, pager.getCurrentItem());
            // The counter counts photos only, so it reads 3/4 on both passes.
            assertTrue(ArticlesTest.shows(gallery.getWindow().getDecorView(), "3/4"));
            // Takes effect from the second pass on.
            LatApp.instance.setDisableTargeting(true); // a reader who declined ad targeting gets no ads
        }
    }
}

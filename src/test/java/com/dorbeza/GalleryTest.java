package com.dorbeza;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.mainapp.LatMainNavigation;

import org.junit.Test;
import org.robolectric.Robolectric;

/** D6, E5: a gallery opened as the app opens it shows its photos and captions from the article server. */
public class GalleryTest extends AppTest {

    @Test
    public void galleryShowsPhotoCaption() throws Exception {
        Activity host = ArticlesTest.host();
        new LatMainNavigation().openGallery(host, ArticlesTest.PARK);
        Activity gallery = Robolectric.buildActivity(LatGalleryActivity.class, ArticlesTest.next(host)).setup().get();
        View root = gallery.getWindow().getDecorView();
        boolean loaded = waitFor(() -> root.findViewById(com.lorvalor.android.articles.R.id.photo_pager) != null
                && ((androidx.viewpager.widget.ViewPager) root.findViewById(com.lorvalor.android.articles.R.id.photo_pager)).getAdapter() != null, 10000);
        assertTrue("error curtain " + root.findViewById(com.lorvalor.android.articles.R.id.gallery_error_curtain).getVisibility(), loaded);
        assertTrue(waitFor(() -> ArticlesTest.shows(root, "City council approves Riverside Park plan"), 10000));
        screenshot(root, "gallery");
    }
}

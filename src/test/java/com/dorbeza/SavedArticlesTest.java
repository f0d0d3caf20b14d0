package com.dorbeza;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorbeza.activities.MainActivity;
import com.selrator.BaseMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** D5 save, E4: an article saved from the reader is listed on the Saved tab. */
public class SavedArticlesTest extends AppTest {

    @Test
    public void savedArticleIsListedOnSavedTab() throws Exception {
        Activity article = ArticlesTest.open(ArticlesTest.host(), ArticlesTest.PARK);
        assertTrue(waitFor(() -> ArticlesTest.shows(article.getWindow().getDecorView(), "voted 6 to 1"), 10000));
        article.findViewById(com.selrator.maincontroller.R.id.fab_saved).performClick();
        assertTrue(waitFor(() -> "Added to Saved".equals(ShadowToast.getTextOfLatestToast()), 10000));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Method showFragment = BaseMainActivity.class.getDeclaredMethod("showFragment", int.class);
        showFragment.setAccessible(true);
        showFragment.invoke(main, 2);
        View root = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> ArticlesTest.shows(root, "City council approves Riverside Park plan"), 10000));
        screenshot(root, "saved");
    }
}

/*
 * Saves an article from the reader with its save button and waits for the confirming toast. It
 * then opens the Saved tab on a new MainActivity by calling BaseMainActivity's private
 * showFragment with index 2 through reflection, and checks that the article is listed. Next it
 * swipes the first row away with hand-built touch events, advances the main looper so the removal
 * plays out, and waits past the undo window. Finally a fresh main screen must show the empty Saved
 * message and no longer list the article.
 */
package com.dorbeza;

import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.activities.MainActivity;
import com.selrator.BaseMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

/** An article saved from the reader is listed on the Saved tab; swiped away, it is gone. */
public class SavedArticlesTest extends AppTest {

    @Test
    public void savedArticleIsListedOnSavedTab() throws Exception {
        Activity article = ArticlesTest.open(ArticlesTest.host(), ArticlesTest.PARK);
        assertTrue(waitFor(() -> ArticlesTest.shows(article.getWindow().getDecorView(), "voted 6 to 1"), 10000));
        article.findViewById(com.selrator.maincontroller.R.id.fab_saved).performClick();
        assertTrue(waitFor(() -> "Added to Saved".equals(ShadowToast.getTextOfLatestToast()), 10000));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showFragment is private on BaseMainActivity, so it is reached through reflection; index
        // 2 is the tab this test expects to be Saved.
        Method showFragment = BaseMainActivity.class.getDeclaredMethod("showFragment", int.class);
        showFragment.setAccessible(true);
        showFragment.invoke(main, 2);
        View root = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> ArticlesTest.shows(root, "City council approves Riverside Park plan"), 10000));
        screenshot(root, "saved");

        // swipe the row away and let the undo window pass
        RecyclerView list = main.findViewById(com.lorvalor.android.articles.R.id.recycler_view);
        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The touch events run along the row's vertical centre so that they hit that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // One down at x 20, ten moves 100 px apart every 10 ms and an up at x 1020 drag the row
        // 1000 px to the right within 110 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 1020, y, 0));
        // Idles the main looper in 100 steps of 20 ms, 2 seconds of virtual time, so the swipe and
        // the removal it starts can run.
        for (int i = 0; i < 100; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(ArticlesTest.shows(root, "1 Removed"));
        waitFor(() -> false, 6000);

        // A new activity reloads the saved list, which shows the removal was stored and not only
        // hidden in the old list.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        showFragment.invoke(reopened, 2);
        View again = reopened.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(again, "You have no saved articles") != null, 10000));
        assertNull(find(reopened.findViewById(com.lorvalor.android.articles.R.id.recycler_view), "City council approves Riverside Park plan"));
    }
}

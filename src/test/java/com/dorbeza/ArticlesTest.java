package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.mainapp.LatMainNavigation;
import com.selrator.articles.ArticlesActivity;
import com.selrator.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Collections;

/** D5, E3, D18: articles open as the app opens them and show their body from the article server. */
public class ArticlesTest extends AppTest {
    static final String PARK = "https://news.example.com/local/city-council-approves-riverside-park";

    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void scrollDown(View v) {
        if (v instanceof RecyclerView && v.canScrollVertically(1)) {
            v.scrollBy(0, 1000);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollDown(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static Intent next(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    static Activity open(Activity host, String url) {
        new LatMainNavigation().openArticle(host, url, Collections.singletonList(url), "Local", null);
        return Robolectric.buildActivity(LatArticlesActivity.class, next(host)).setup().get();
    }

    @Test
    public void articleShowsBodyAndShares() throws Exception {
        Activity activity = open(host(), PARK);
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(root, "voted 6 to 1"), 10000));
        screenshot(root, "article");
        activity.findViewById(com.selrator.maincontroller.R.id.fab_share).performClick();
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(PARK));
    }

    @Test
    public void liveBlogShowsItsEntries() {
        Activity activity = open(host(), "https://news.example.com/local/storm-updates-live");
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> {
            scrollDown(root);
            return shows(root, "3,000 homes are without power");
        }, 10000));
    }

    @Test
    public void pushOpensTheArticleOrTheWebPage() {
        Activity host = host();
        LatMainNavigation navigation = new LatMainNavigation();
        navigation.openNotification(host, "app://news.example.com/local/city-council-approves-riverside-park", "BREAKING");
        Intent article = next(host);
        assertEquals(LatArticlesActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(PARK, article.getStringExtra(ArticlesActivity.PARAM_URL));
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, article.getFlags());
        Activity activity = Robolectric.buildActivity(LatArticlesActivity.class, article).setup().get();
        assertTrue(waitFor(() -> shows(activity.getWindow().getDecorView(), "voted 6 to 1"), 10000));

        navigation.openNotification(host, "https://news.example.com/web/page", "web");
        Intent web = next(host);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example.com/web/page", web.getStringExtra("web_url_param"));
    }
}

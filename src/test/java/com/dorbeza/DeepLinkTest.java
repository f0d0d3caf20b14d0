/*
 * Starts MainActivity with a VIEW intent and inspects the activities it starts, once for an
 * article link and once for the bare domain.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.MainActivity;
import com.selrator.articles.ArticlesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A universal link on the app-link domain opens the article in a new task. */
public class DeepLinkTest extends AppTest {

    @Test
    public void appLinkOpensArticle() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(ArticlesTest.PARK));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        Intent article = ArticlesTest.next(main);
        // Other screens may start first, so intents are skipped until one targets
        // LatArticlesActivity; if none does, article ends null and the next line throws.
        while (article != null && !new ComponentName(main, LatArticlesActivity.class).equals(article.getComponent())) {
            article = ArticlesTest.next(main);
        }
        assertEquals(ArticlesTest.PARK, article.getStringExtra(ArticlesActivity.PARAM_URL));
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with nothing added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, article.getFlags());
    }

    @Test
    public void domainRootOpensNoArticle() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example.com/"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // Drains every recorded start; none may be the article screen.
        for (Intent next = ArticlesTest.next(main); next != null; next = ArticlesTest.next(main)) {
            assertNotEquals(new ComponentName(main, LatArticlesActivity.class), next.getComponent());
        }
    }
}

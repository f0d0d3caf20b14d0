/*
 * Opens articles the way the app does: LatMainNavigation is called on a bare host Activity, next()
 * pops the intent it started, and Robolectric builds the target activity from that intent. Tests
 * then poll the view tree until text served for the article appears. The static helpers shows,
 * scrollDown, video, host, next and open are package-visible and reused by other test classes.
 * Some tests skip the screen and check a view holder, a text list or the gallery mapper directly.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.mainapp.LatMainNavigation;
import com.dorbeza.stubserver.StubServers;
import com.evrerel.flagship.features.articles.models.TableCellModel;
import com.evrerel.flagship.features.articles.models.TextList;
import com.evrerel.flagship.features.articles.recycler.ArticleContentRecyclerAdapter;
import com.evrerel.flagship.features.articles.recycler.ArticleContentView;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.holders.PlayableMediaViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.TableCellContentViewHolder;
import com.evrerel.flagship.json.GalleryItem;
import com.evrerel.flagship.json.VideoItem;
import com.evrerel.flagship.json.mapper.ArticleMapper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.google.gson.Gson;
import com.main.paywall.PaywallHelper;
import com.main.paywall.network.model.CommonUser;
import com.selrator.articles.ArticlesActivity;
import com.selrator.settings.BasePrefUtils;
import com.selrator.video.CommonVideoActivity;
import com.selrator.video.WpVideoFragment;
import com.selrator.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

/**
 * Articles open as the app opens them and show their body from the article server;
 * following the article's topic, a Vimeo video from an article.
 */
public class ArticlesTest extends AppTest {
    /**
     * Article address shared with the other test classes; the body served for it contains "voted 6
     * to 1".
     */
    static final String PARK = "https://news.example.com/local/city-council-approves-riverside-park";

    /**
     * Depth-first substring match on TextView text, so a view reading "The council voted 6 to 1."
     * matches "voted 6 to 1"; unlike AppTest.find it ignores whether the view is shown and does
     * not read FlowableTextView.
     */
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

    /**
     * Scrolls each RecyclerView that can still move down by 1000 px without descending into it; a
     * RecyclerView already at its end is treated as a plain group and searched. Tests call this on
     * each polling pass so rows further down get bound.
     */
    static void scrollDown(View v) {
        if (v instanceof RecyclerView && v.canScrollVertically(1)) {
            v.scrollBy(0, 1000);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollDown(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The shown row of an article's video, or null. */
    static View video(View v) {
        // Only a shown direct child of a RecyclerView whose holder is a PlayableMediaViewHolder
        // counts; the loop condition makes a non-group view return null.
        if (v.getParent() instanceof RecyclerView && v.isShown()
                && ((RecyclerView) v.getParent()).getChildViewHolder(v) instanceof PlayableMediaViewHolder) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = video(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static Activity host() {
        // A plain Activity as the caller; Robolectric records the activities it starts instead of
        // launching them, which next() then reads.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static Intent next(Activity from) {
        // Pops the next recorded start of that activity, or null when none is left.
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    static Activity open(Activity host, String url) {
        // Opens a one-item story list in the Local section; openArticle must start an activity on
        // the host, otherwise next() gives null and building the article screen fails.
        new LatMainNavigation().openArticle(host, url, Collections.singletonList(url), "Local", null);
        return Robolectric.buildActivity(LatArticlesActivity.class, next(host)).setup().get();
    }

    @Test
    public void articleShowsBodyAndShares() throws Exception {
        Activity activity = open(host(), PARK);
        View root = activity.getWindow().getDecorView();
        // The body arrives from the server in the background, so it is polled for up to 10 s.
        assertTrue(waitFor(() -> shows(root, "voted 6 to 1"), 10000));
        screenshot(root, "article");
        activity.findViewById(com.selrator.maincontroller.R.id.fab_share).performClick();
        // The share button starts a chooser whose wrapped intent carries the article address in
        // EXTRA_TEXT.
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(PARK));
    }

    @Test
    public void inlineVideoShowsItsPreview() {
        Activity activity = open(host(), PARK);
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(root, "voted 6 to 1"), 10000));
        RecyclerView body = AdsTest.find(root, ArticleContentView.class);
        // A POSTTV video item built from JSON is inserted at adapter position 1 and announced; the
        // test passes once that position is bound to a PlayableMediaViewHolder.
        VideoItem video = new Gson().fromJson("{\"type\":\"video\",\"host\":\"POSTTV\",\"imageURL\":\"http://127.0.0.1:8765/images/storm.png\"}", VideoItem.class);
        ((ArticleContentRecyclerAdapter) body.getAdapter()).getItems().add(1, ArticleMapper.INSTANCE.getPlayableMediaContentItem(video, null, null, "video", null));
        body.getAdapter().notifyItemInserted(1);
        assertTrue(waitFor(() -> body.findViewHolderForAdapterPosition(1) instanceof PlayableMediaViewHolder, 5000));
    }

    @Test
    public void tableCellKeepsItsStyleAndLinks() {
        Activity activity = host();
        // Inflated with no parent and bound directly, so the holder is tested without an article
        // screen.
        View cell = LayoutInflater.from(activity).inflate(com.lorvalor.android.articles.R.layout.table_cell_view, null);
        new TableCellContentViewHolder(cell).bind(new TableCellModel(1, "<a href=\"https://example.com/park\">Park</a> plan"),
                new RecyclerAdapterHelper(activity, null, com.lorvalor.android.articles.R.style.ArticleItemsStyle), new GridLayoutManager(activity, 1));
        Spanned text = (Spanned) ((TextView) cell.findViewById(com.lorvalor.android.articles.R.id.table_row_text)).getText();
        // The anchor markup is gone from the text, leaving "Park plan".
        assertEquals("Park plan", text.toString());
        assertEquals(1, text.getSpans(0, text.length(), GlobalFontAdjustmentSpan.class).length);
        // No URLSpan survives yet one ClickableSpan does; since URLSpan is itself a ClickableSpan,
        // the link is kept as a clickable span of another kind.
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        assertEquals(1, text.getSpans(0, text.length(), ClickableSpan.class).length);
    }

    @Test
    public void followingTheArticlesTopicStoresAndPostsIt() {
        // A signed-in reader is needed because following is also stored on the server under the
        // reader's email; cleanUsers in finally keeps this user from reaching later tests through
        // the PaywallHelper singleton.
        CommonUser reader = new CommonUser();
        reader.email = "reader@example.com";
        reader.guid = "ad3fee3e2a3f1a5451d11246";
        PaywallHelper.getInstance().updateUser(reader);
        try {
            Activity activity = open(host(), PARK);
            View root = activity.getWindow().getDecorView();
            assertTrue(waitFor(() -> find(root, "follow") != null, 10000));
            View icon = activity.findViewById(com.lorvalor.android.articles.R.id.imvFollowUnfollow);
            // The icon's selected state is read first, and the test only checks that each tap
            // flips it.
            boolean unfollowedIcon = icon.isSelected();
            tap(root, "follow");
            assertEquals("[local]", BasePrefUtils.getPrefSelectedTopics(activity).toString());
            assertTrue(find(root, "unFollow") != null);
            assertEquals(!unfollowedIcon, icon.isSelected());
            // Address of the reader's stored topics, from a string resource plus the email and
            // "/example"; it is polled because the upload runs in the background.
            String saved = activity.getString(R.string.your_news_get_topics) + "reader@example.com/example";
            assertTrue(waitFor(() -> {
                try (InputStream in = new URL(saved).openStream()) {
                    return new String(in.readAllBytes()).contains("[\"local\"]");
                } catch (Exception e) {
                    return false;
                }
            }, 5000));
            tap(root, "unFollow");
            assertEquals("[]", BasePrefUtils.getPrefSelectedTopics(activity).toString());
            // After unfollowing, the button offers follow again.
            assertTrue("Follow, unFollow, then follow again", find(root, "follow") != null);
            assertEquals(unfollowedIcon, icon.isSelected());
        } finally {
            PaywallHelper.getInstance().cleanUsers();
        }
    }

    @Test
    public void vimeoVideoInAnArticlePlaysInTheVideoScreen() {
        LatArticlesActivity activity = (LatArticlesActivity) open(host(), PARK);
        View root = activity.getWindow().getDecorView();
        // Scrolls on each pass because the video row may lie below the first screen and is bound
        // only once scrolled into view.
        assertTrue(waitFor(() -> {
            scrollDown(root);
            return video(root) != null;
        }, 10000));
        video(root).performClick();
        // The click starts the video screen; its intent is read from the article activity.
        CommonVideoActivity player = Robolectric.buildActivity(CommonVideoActivity.class, next(activity)).setup().get();
        assertTrue(waitFor(() -> player.getSupportFragmentManager().findFragmentById(com.selrator.maincontroller.R.id.content) != null, 10000));
        WpVideoFragment fragment = (WpVideoFragment) player.getSupportFragmentManager().findFragmentById(com.selrator.maincontroller.R.id.content);
        // StubServers.start() returns the server's base address; the fragment's video URL must be
        // that address followed by images/harbour-1280.mp4.
        assertEquals(StubServers.start() + "images/harbour-1280.mp4", fragment.getArguments().getString(WpVideoFragment.ARG_VIDEO_URL));
    }

    @Test
    public void liveBlogShowsItsEntries() {
        // Live blog entries load further down, so each pass scrolls before checking.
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

        // The /web/page link opens WebViewActivity instead, with the address under web_url_param.
        navigation.openNotification(host, "https://news.example.com/web/page", "web");
        Intent web = next(host);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example.com/web/page", web.getStringExtra("web_url_param"));
    }

    @Test
    public void pushWithAPlainHttpLinkOpensTheArticle() {
        Activity host = host();
        // A plain http article link must also resolve to the article screen.
        new LatMainNavigation().openNotification(host, "http://news.example.com/local/city-council-approves-riverside-park", "BREAKING");
        Activity activity = Robolectric.buildActivity(LatArticlesActivity.class, next(host)).setup().get();
        assertTrue(waitFor(() -> shows(activity.getWindow().getDecorView(), "voted 6 to 1"), 10000));
    }

    @Test
    public void listWithAnEmptyEntryRenders() {
        TextList list = new TextList();
        // The second entry is empty; formatting it must give an empty string rather than fail.
        list.setContent(new String[]{"First step", ""});
        assertEquals("", list.getFormattedItem(1).toString());
    }

    @Test
    public void galleryWithoutCaptionsIsRead() {
        // Two images with no caption fields; the mapper, given an identity address mapping, must
        // still return a model.
        GalleryItem gallery = new Gson().fromJson("{\"type\":\"gallery\",\"images\":[{\"imageURL\":\"http://127.0.0.1:8765/images/library.png\"},"
                + "{\"imageURL\":\"http://127.0.0.1:8765/images/soccer.png\"}]}", GalleryItem.class);
        assertNotNull(ArticleMapper.INSTANCE.getGalleryModel(gallery, url -> url));
    }
}

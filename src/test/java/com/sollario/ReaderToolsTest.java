package com.sollario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorbeza.AppTest;
import com.evrerel.plugins.CompositeActivity;
import com.sollario.psreadersdkcontainer.activity.ContainerReplicaActivity;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The tools of the e-edition reader, reached as the user reaches them: the e-edition tab, an edition tapped
 * in its archive, then the reader's toolbar. The toolbar's Share sends the page link masked with ps_url_mask;
 * the double-page toggle, the replica reader's part of the reader settings, is left out on phones.
 * (The media popovers, the settings menu and search live in the published-edition reader, which the
 * app's feed editions open, see PublishedEditionReaderTest; the reader builds no tracker or consent UI in this app.)
 */
public class ReaderToolsTest extends AppTest {

    private CompositeActivity activity;
    private CustomSollaRioEditionFragment fragment;

    /** Opens the e-edition tab as BaseMainActivity does, taps the newest edition and starts the reader it asks for. */
    private Activity openReader() {
        EditionReadersTest.subscribe();
        activity = Robolectric.buildActivity(CompositeActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(android.R.id.custom);
        activity.setContentView(content);
        fragment = new CustomSollaRioEditionFragment();
        new SollaRioEditionFragmentProcessor().setFragment(fragment, new ArrayList<>(Arrays.asList("pub-example-daily")),
                new ArrayList<>(Arrays.asList("Example")), "exampledaily", activity, c -> {
                    activity.getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commit();
                    return null;
                });
        assertTrue(waitFor(() -> archive() != null && find(archive(), "Wednesday, May 1, 2024") != null, 20000));
        archive().getChildAt(0).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        Activity reader = Robolectric.buildActivity(ContainerReplicaActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> {
            View pager = reader.findViewById(com.sollario.reader_sdk.R.id.readerPager);
            return pager instanceof ViewPager && ((ViewPager) pager).getAdapter() != null && ((ViewPager) pager).getAdapter().getCount() == 2;
        }, 10000));
        return reader;
    }

    @Test
    public void shareInTheReaderSendsTheMaskedPageLink() {
        Activity reader = openReader();
        View bar = reader.findViewById(com.sollario.reader_sdk.R.id.navigationBar);
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE && find(bar, "Share") != null, 10000));
        View item = find(bar, "Share");
        while (!(item instanceof PSNavigationBarItemView)) item = (View) item.getParent();
        item.performClick();
        waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null, 5000);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://eedition.example.com/") && text.endsWith("/share/ed-2024-05-01/1"));
        // One tap shares once.
        waitFor(() -> false, 500);
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    /** ContainerReplicaActivity keeps the double-page toggle of the reader's toolbar off phones. */
    @Test
    public void pageModeToggleIsLeftOutOnPhones() {
        Activity reader = openReader();
        View bar = reader.findViewById(com.sollario.reader_sdk.R.id.navigationBar);
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE && find(bar, "Share") != null, 10000));
        assertNull(find(bar, "Pages"));
    }

    /**
     * The pages carry their image and name: the bookmarked page's row in the Library reads "Page 1" over its
     * thumbnail, and the page browser shows each page's thumbnail.
     */
    @Test
    public void pagesShowTheirThumbnailsInThePageBrowserAndTheLibrary() {
        Activity reader = openReader();
        View bar = reader.findViewById(com.sollario.reader_sdk.R.id.navigationBar);
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE && find(bar, "Bookmark") != null, 10000));
        tap(bar, "Bookmark");
        ReaderManagerInstance.getInstance().getActionManager().notify(new Action(Action.ActionName.OPEN_PAGEBROWSER, "toolbar"));
        assertTrue(waitFor(() -> pageImages(reader.getWindow().getDecorView(), com.sollario.reader_sdk.R.id.ps_carousel_image) == 2, 10000));
        reader.finish();
        fragment.getMContentSelectorTabs().getTabAt(1).select();
        String title = activity.getString(com.sollario.psreadersdkcontainer.R.string.ps_prefixes_library_page) + " 1";
        assertTrue(waitFor(() -> find(activity.getWindow().getDecorView(), title) != null
                && pageImages((View) find(activity.getWindow().getDecorView(), title).getParent(), com.sollario.readerui.R.id.imageView) == 1, 15000));
    }

    /** How many image views with the id under v show a page image (the stand-in's pages are 300 pixels wide). */
    private static int pageImages(View v, int id) {
        int n = v.getId() == id && v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 300 ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += pageImages(((ViewGroup) v).getChildAt(i), id);
        return n;
    }

    private RecyclerView archive() {
        View v = activity.findViewById(com.sollario.readerui.R.id.ps_widget_contentRecyclerView_recyclerView);
        return v instanceof RecyclerView ? (RecyclerView) v : null;
    }
}

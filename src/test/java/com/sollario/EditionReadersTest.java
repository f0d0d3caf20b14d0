/*
 * Opens the e-edition tab the way the app does and drives its readers under Robolectric. A
 * subscriber purchase is recorded first; an archive item is then tapped, and the started reader
 * activity is built from the captured intent. Static helpers shared with the other reader and
 * download tests open the tab, tap editions, and find fragments and views by type through
 * recursive tree walks. The two tests check that a replica page's PDF is fetched and attached to
 * its page view, and that bookmarking a landscape spread asks which of its two pages to bookmark.
 */
package com.sollario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.dorbeza.AppTest;
import com.evrerel.plugins.CompositeActivity;
import com.main.paywall.PaywallHelper;
import com.sollario.psreadersdkcontainer.activity.ContainerReplicaActivity;
import com.sollario.psreadersdkcontainer.adapter.ReplicaEditionArchiveAdapter;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.pageprompt.PSPageSelectPrompt;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfPageFragment;
import com.sollario.reader_sdk.fragment.reader.PSReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The replica reader's pages and its page select prompt (the feed edition reader is in PublishedEditionReaderTest, the
 * background download in EditionDownloadWorkerTest: each in its own class, as the SDK and WorkManager keep one instance per JVM).
 */
public class EditionReadersTest extends AppTest {

    private CompositeActivity activity;

    /** The reader as a subscriber: a purchase as Play would report it, recorded from test code only (as in PaywallTest). */
    static void subscribe() {
        try {
            // The JSON and signature make a Purchase as the billing library parses it. A
            // JSONException can only come from that literal, so it is rethrown unchecked.
            PaywallHelper.getInstance().updateLocalStrorage(new Purchase("{\"orderId\":\"GPA.0000-test\",\"productId\":\"example_monthly\","
                    + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"test-token\",\"autoRenewing\":true,\"acknowledged\":true}",
                    "test-signature"), false, false);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        // Fails here, at its cause, if recording the purchase did not make the user premium.
        assertTrue(PaywallHelper.getInstance().isPremiumUser());
    }

    /** The e-edition tab of the e-paper app `shortCode`, as BaseMainActivity opens it (see EEditionTest), for a subscriber. */
    static CompositeActivity openEEdition(String shortCode) {
        subscribe();
        // A bare CompositeActivity whose content becomes a FrameLayout with id
        // android.R.id.custom, giving the fragment a container the test knows.
        CompositeActivity activity = Robolectric.buildActivity(CompositeActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(android.R.id.custom);
        activity.setContentView(content);
        CustomSollaRioEditionFragment fragment = new CustomSollaRioEditionFragment();
        // The processor gets the publication ids, the names and the short code. Its callback
        // commits the fragment into the container and returns null. The fragment is added
        // asynchronously, so isAdded is polled for up to 20 s.
        new SollaRioEditionFragmentProcessor().setFragment(fragment, new ArrayList<>(Arrays.asList("pub-example-daily")),
                new ArrayList<>(Arrays.asList("Example")), shortCode, activity, c -> {
                    activity.getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commit();
                    return null;
                });
        assertTrue(waitFor(() -> fragment.isAdded(), 20000));
        return activity;
    }

    /** Taps archive item `index` of the publication whose archive adapter is of `adapterType`; returns the reader it starts. */
    static <A extends Activity> A tapEdition(Activity activity, Class<?> adapterType, int index, Class<A> reader) {
        // Holds the RecyclerViews found on the latest poll; it is cleared each time because the
        // view tree can change between polls.
        List<RecyclerView> lists = new ArrayList<>();
        assertTrue(waitFor(() -> {
            lists.clear();
            collect(activity.getWindow().getDecorView(), adapterType, lists);
            // Not ready until a list with the wanted adapter exists and has more than index items
            // (index 2 needs at least 3). Only the first such list is used.
            if (lists.isEmpty() || lists.get(0).getAdapter().getItemCount() <= index) return false;
            // The item must be scrolled into view and bound before it has a ViewHolder, which is
            // why the poll waits for findViewHolderForAdapterPosition to be non-null.
            lists.get(0).scrollToPosition(index);
            return lists.get(0).findViewHolderForAdapterPosition(index) != null;
        }, 20000));
        lists.get(0).findViewHolderForAdapterPosition(index).itemView.performClick();
        // The click may start the reader later, so the next started activity is only peeked, not
        // consumed, until one appears. The wait's result is ignored; assertNotNull below reports a
        // missing intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(reader.getName(), intent.getComponent().getClassName());
        // Robolectric records a started activity but does not launch it, so the reader is built
        // here from the captured intent.
        return Robolectric.buildActivity(reader, intent).setup().get();
    }

    /**
     * The page's PDF is fetched and handed to its page view. PdfRenderer has no native side under Robolectric
     * (its pdfium is not in the native runtime), so drawing the page itself can't be checked here.
     */
    @Test
    public void replicaPageFetchesItsPdfIntoItsPageView() throws Exception {
        activity = openEEdition("exampledaily");
        ContainerReplicaActivity reader = tapEdition(activity, ReplicaEditionArchiveAdapter.class, 0, ContainerReplicaActivity.class);
        // The expected path is the edition's temp directory with the page file name appended
        // directly, so the test relies on getTempDirFor ending with a separator.
        java.io.File pdf = new java.io.File(ReaderManagerInstance.getInstance().getPathManager().getTempDirFor("ed-2024-05-01") + "ed-2024-05-01-p1.pdf");
        // A one-element array, so the polling lambda can hand out the fragment it finds.
        PSPdfPageFragment[] page = new PSPdfPageFragment[1];
        assertTrue(waitFor(() -> {
            PSReader<?> r = reader(reader);
            page[0] = r == null ? null : firstOf(r.getChildFragmentManager().getFragments(), PSPdfPageFragment.class);
            // Ready only when the fragment has a view, the PDF file exists and the page's progress
            // bar is GONE, i.e. loading has ended.
            return page[0] != null && page[0].getView() != null && pdf.exists()
                    && page[0].getView().findViewById(com.sollario.reader_sdk.R.id.ps_page_progressBar).getVisibility() == View.GONE;
        }, 20000));
        // A PDF starts with the header %PDF-, so this checks that a real PDF was stored and not
        // some other response.
        assertEquals("%PDF-", new String(java.nio.file.Files.readAllBytes(pdf.toPath()), 0, 5, "US-ASCII"));
        ViewGroup pages = page[0].getView().findViewById(com.sollario.reader_sdk.R.id.ps_pdf_pages);
        assertEquals(1, pages.getChildCount());
        // A positive width shows that the page view has been laid out, not merely added.
        assertTrue(pages.getChildAt(0) instanceof PSPdfPageFragment.PdfViewCtrl && pages.getChildAt(0).getWidth() > 0);
    }

    @Test
    public void bookmarkingASpreadAsksForThePage() {
        // Set before any activity is built, so the qualifier applies to the reader; in landscape
        // it pairs pages into spreads.
        RuntimeEnvironment.setQualifiers("+land");
        activity = openEEdition("exampledaily");
        ContainerReplicaActivity reader = tapEdition(activity, ReplicaEditionArchiveAdapter.class, 2, ContainerReplicaActivity.class);
        assertTrue(waitFor(() -> reader(reader) != null && reader(reader).getPageGroups() != null, 20000));
        PSReader<?> r = reader(reader);
        // For archive item 2 this gives two page groups, and the second is checked to be a dual
        // page.
        assertEquals(2, r.getPageGroups().size());
        r.goToIndex(1);
        PageGroup spread = r.getCurrentPageGroup();
        assertTrue(spread.isDualPage());
        // Bookmarking is triggered through the action manager as the toolbar would send it. For a
        // spread the reader must show a PSPageSelectPrompt instead of bookmarking at once.
        ReaderManagerInstance.getInstance().getActionManager().notify(new Action(Action.ActionName.ADD_BOOKMARK, "toolbar"));
        PSPageSelectPrompt[] prompt = new PSPageSelectPrompt[1];
        assertTrue(waitFor(() -> (prompt[0] = firstView(r.getView(), PSPageSelectPrompt.class)) != null
                && prompt[0].getVisibility() == View.VISIBLE, 5000));
        // Choosing the left container must bookmark only the spread's left page, which the last
        // two checks confirm.
        prompt[0].findViewById(com.sollario.reader_sdk.R.id.ps_pageSelectPrompt_leftContainer).performClick();
        assertTrue(waitFor(() -> ReaderManagerInstance.getInstance().getBookmarkManager().isBookmarked(spread.getLeft()), 5000));
        assertTrue(!ReaderManagerInstance.getInstance().getBookmarkManager().isBookmarked(spread.getRight()));
    }

    static PSReader<?> reader(FragmentActivity activity) {
        // Returns the first PSReader among the activity's top-level fragments, or null. Tests poll
        // this because the reader fragment appears only some time after the activity starts.
        return firstOf(activity.getSupportFragmentManager().getFragments(), PSReader.class);
    }

    private static <T> T firstOf(List<?> items, Class<T> type) {
        // A linear scan in list order; returns null when no item is of the type, including for an
        // empty list.
        for (Object o : items) if (type.isInstance(o)) return type.cast(o);
        return null;
    }

    /**
     * Depth-first pre-order search: v itself is tested first, then its children in index order.
     * The match met first in that order is returned, which is not necessarily the shallowest one.
     */
    static <T extends View> T firstView(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = firstView(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View v, Class<?> adapterType, List<RecyclerView> out) {
        // Unlike firstView, it gathers every matching RecyclerView and still descends into a
        // matching one, so a nested list also lands in out, after its parent.
        if (v instanceof RecyclerView && adapterType.isInstance(((RecyclerView) v).getAdapter())) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), adapterType, out);
    }
}

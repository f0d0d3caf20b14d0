/*
 * Paywall tests. blocks() opens an article the way the app does and reports whether the article
 * screen launched BlockingActivity, which is how the monthly meter is exercised. blocking() opens
 * the blocking screen directly for a given view type. The other tests drive the blocking screen's
 * login and purchase buttons, write a purchase into local storage and check the thank-you screen.
 * The purchase test clears the stored subscription in finally, so the paid state stays out of the
 * other tests.
 */
package com.main.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.dorbeza.AppTest;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.mainapp.LatMainNavigation;
import com.main.paywall.database.DataHelper;
import com.main.paywall.model.ArticleMeta;
import com.main.paywall.ui.BlockingActivity;
import com.main.paywall.ui.BuySubscriptionFragment;
import com.main.paywall.ui.LoginActivity;
import com.main.paywall.ui.ThankYouActivity;
import com.main.paywall.util.Common;
import com.selrator.maincontroller.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Metering, the blocking screen, buying through Play Billing and the thank-you screen. */
public class PaywallTest extends AppTest {

    private static BlockingActivity blocking(Common.BlockingViewType type) {
        return Robolectric.buildActivity(BlockingActivity.class,
                BlockingActivity.getLauncherIntent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Opens the article as the app does; true when its page check started the blocking screen. */
    private static boolean blocks(String url) {
        // A plain Activity is enough to host openArticle; its recorded intent is then used to
        // build LatArticlesActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LatMainNavigation().openArticle(host, url, Collections.singletonList(url), "Local", null);
        Activity article = Robolectric.buildActivity(LatArticlesActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The wait ends when either the blocking screen was requested or the article was saved in
        // articleTable, which means the page check finished without blocking. Reading the result
        // earlier could see neither.
        assertTrue(waitFor(() -> blocked(article) || DataHelper.getArticleByUrl(url, "articleTable") != null, 10000));
        return blocked(article);
    }

    /** Whether the next screen the article started is the blocking one (the permission request before it is skipped). */
    private static boolean blocked(Activity article) {
        Intent next;
        while ((next = shadowOf(article).peekNextStartedActivity()) != null && next.getComponent() == null) shadowOf(article).getNextStartedActivity();
        return next != null && BlockingActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void meterBlocksEveryMeteredArticlePastTheMonthlyAllowance() {
        String[] articles = {"local/city-council-approves-riverside-park", "local/library-extends-weekend-hours",
                "sports/high-school-soccer-final-draws-record-crowd", "sports/basketball/harbor-hawks-clinch-playoff-spot",
                "food/farmers-market-opens-for-summer", "local/storm-updates-live"};
        PaywallHelper paywall = PaywallHelper.getInstance();
        // The allowance comes from the config, and articles[allowed] must exist, so it can be at
        // most 5 with these six paths. For example, with an allowance of 3, articles 0 to 2 open
        // and article 3 is blocked.
        int allowed = paywall.getAppConfig().getPaywall().getArticlesAllowedPerMonth();
        for (int i = 0; i < allowed; i++) {
            assertFalse(articles[i], blocks("https://news.example.com/" + articles[i]));
        }
        assertTrue(blocks("https://news.example.com/" + articles[allowed]));
        // Opening the blocked article a second time is blocked again.
        assertTrue("the blocked article stays blocked", blocks("https://news.example.com/" + articles[allowed]));
        // An article already counted is not at the limit.
        assertFalse("a counted article opens again", paywall.isAtLimit(new ArticleMeta("https://news.example.com/" + articles[0], ArticleMeta.METERED_THEN_PAID)));
        // An article free for all is never at the limit, while a paid-only article is at the limit
        // for a reader who has not paid.
        assertFalse(paywall.isAtLimit(new ArticleMeta("https://example.com/free", ArticleMeta.FREE_FOR_ALL)));
        assertTrue(paywall.isAtLimit(new ArticleMeta("https://example.com/paid", ArticleMeta.PAID_ONLY)));
    }

    @Test
    public void blockingScreenOffersSubscriptionAndLogin() throws Exception {
        BlockingActivity activity = blocking(Common.BlockingViewType.SubscriberOnly);
        TextView label = activity.findViewById(R.id.hit_you_limit_label);
        assertEquals(activity.getString(R.string.subscriber_only_content), label.getText().toString());
        screenshot(activity.getWindow().getDecorView(), "blocking");
        // The login link starts LoginActivity and closes the blocking screen.
        activity.findViewById(R.id.log_in_textview).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyingOffDeviceLeavesTheAppUnpaid() {
        BlockingActivity activity = blocking(Common.BlockingViewType.LimitReached);
        activity.findViewById(R.id.purchase_button).performClick();
        waitFor(() -> false, 1000);
        // The buy screen lives in the framework fragment manager, not the support one. No purchase
        // is completed, so the reader stays unpaid and paid-only articles stay at the limit.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof BuySubscriptionFragment);
        assertFalse(PaywallHelper.getInstance().hasActiveDeviceSubscription());
        assertFalse(PaywallHelper.getInstance().isPremiumUser());
        assertTrue(PaywallHelper.getInstance().isAtLimit(new ArticleMeta("https://example.com/paid", ArticleMeta.PAID_ONLY)));
    }

    /** Paid is set here by test code only (a purchase as Play would report it): the paywall then lets the reader through. */
    @Test
    public void aRecordedPurchaseLiftsThePaywall() throws Exception {
        PaywallHelper paywall = PaywallHelper.getInstance();
        String json = "{\"orderId\":\"GPA.0000-test\",\"productId\":\"example_monthly\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"test-token\",\"autoRenewing\":true,\"acknowledged\":true}";
        try {
            paywall.updateLocalStrorage(new Purchase(json, "test-signature"), false, false);
            assertTrue(paywall.isPremiumUser());
            assertFalse(paywall.isAtLimit(new ArticleMeta("https://example.com/paid", ArticleMeta.PAID_ONLY)));
        } finally {
            // Both the stored subscription and the billing helper's cached subscription are
            // cleared, so later tests start with no purchase.
            DataHelper.cleanupSubscriptionInDB();
            paywall.getBillingHelper().setCachedSubscription(null);
        }
    }

    @Test
    public void thankYouAfterPurchaseAsksToSignIn() throws Exception {
        Intent intent = ThankYouActivity.getLauncherIntent(RuntimeEnvironment.getApplication(), 2, true, null);
        ThankYouActivity activity = Robolectric.buildActivity(ThankYouActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.generic_title);
        // The thank-you screen opened with these arguments shows the title for a subscribed reader
        // who is not signed in, and shows the login container.
        assertEquals(activity.getString(R.string.thankyou_title_subscribed_not_logged_in), title.getText().toString());
        assertTrue(activity.findViewById(R.id.login_container).isShown());
        screenshot(activity.getWindow().getDecorView(), "thankyou");
        activity.findViewById(R.id.login_link).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

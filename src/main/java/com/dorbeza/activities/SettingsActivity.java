/*
 * Hosts the settings screen and its subscription purchase flow. onCreate applies the preference
 * theme, opens SettingsFragment, locks phone landscape, creates the analytics helpers and applies
 * edge-to-edge. Fragment callbacks send errors, alerts and messages to confirmation dialogs and
 * send progress to a progress dialog. buySubscription swaps in the purchase fragment and switches
 * the toolbar to its logo. The billing base class's post-purchase hooks launch ThankYouActivity.
 * onResume resets the toolbar to its text title and sends a page-view event, so it depends on the
 * helpers that onCreate creates.
 */
package com.dorbeza.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorbeza.R;
import com.dorbeza.fragments.SettingsFragment;
import com.dorbeza.util.EdgeToEdgeUtil;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.ui.BillingBaseActivity;
import com.main.paywall.ui.BuySubscriptionFragment;
import com.main.paywall.ui.ThankYouActivity;
import com.selrator.settings.SettingsOfflineFragmentV1;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.ixtania.android_google_analytics.ElriFenUtils;
import com.evrerel.android.commons.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BillingBaseActivity implements SettingsFragment.FragmentInteraction {

    /**
     * Stays null until buySubscription opens the purchase fragment.
     * updateUIPromptingLoginPostPurchase reads it to decide whether to finish.
     */
    BuySubscriptionFragment buySubscriptionFragment = null;
    AnalyticsUtils analyticsUtils = null;
    ElriFenUtils elriFenUtils = null;
    private final String TAG = "SettingsActivity";

    public SettingsActivity() {
        super();
    }


    @Override
    protected void updateUIWithThankYou() {
        Log.d("thankyouScreenCheck", "SettingsActivity- updateUIWithThankYou");
        // Opens the thank-you screen with launcher argument 1 and then finishes, so settings is
        // not left beneath it.
        startActivity(ThankYouActivity.getLauncherIntent(this, 1,
                true, null));
        finish();
    }

    @Override
    protected void updateUIPromptingLoginPostPurchase() {
        Log.d("thankyouScreenCheck", "SettingsActivity- updateUIPromptingLoginPostPurchase");
        startActivity(ThankYouActivity.getLauncherIntent(this, 2,
                true, null));
        // Settings finishes here only when the purchase fragment was opened from this activity.
        // Otherwise it stays beneath the thank-you screen.
        if (buySubscriptionFragment != null) {
            finish();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the inflated layout picks up PreferenceStyle.
        this.setTheme(R.style.PreferenceStyle);

        setContentView(R.layout.activity_settings);
        initToolbar(getString(R.string.settings_toolbar_title));
        logoToolbar(false);
        openFragment(SettingsFragment.newInstance(), false);
        Utils.disablePhoneLandscape(this);
        // Both helpers must exist before onResume calls trackElriFenPageView, which dereferences
        // them.
        analyticsUtils = new AnalyticsUtils(this);
        elriFenUtils = new ElriFenUtils();
        new EdgeToEdgeUtil().applyEdgeToEdge(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        boolean showLogo = false;
        logoToolbar(showLogo);
        trackElriFenPageView();
    }

    private void trackElriFenPageView() {
        // The user is read only inside the logged-in branch. For a logged-out user the map stays
        // empty, and the event is sent with no identifiers.
        User user = DataHelper.getLoggedInUser();
        Map<String, Object> map = new HashMap<>();
        if (isUserLoggedIn()) {
            // The email property key carries getUserId(), and the Auth0 property key carries
            // getUuid().
            map.put(elriFenUtils.getElriFenEmailPropertyId(), user.getUserId());
            map.put(elriFenUtils.getElriFenAuth0IdProperty(), user.getUuid());
        }
        analyticsUtils.sendElriFenPageViewEvent(TAG, this, map);
    }

    protected Boolean isUserLoggedIn() {
        PaywallHelper paywall = PaywallHelper.getInstance();
        // Either login path counts as logged in.
        return paywall.isUserLoggedIn() || paywall.isAuth0Login();
    }


    protected void logoToolbar(boolean isLogo) {
        ImageView titleImage = findViewById(com.selrator.maincontroller.R.id.title_image);
        TextView titleText = findViewById(com.selrator.maincontroller.R.id.title_text);
        // The action bar's own title is hidden, so the title shows only through one of the two
        // custom toolbar views below.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Logo mode shows the image and hides the text. Text mode hides the image and resets the
        // colour and text to the settings title, which overrides any title set earlier.
        if (isLogo) {
            titleImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            titleImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setTextColor(ContextCompat.getColor(this, R.color.Toolbar_Text_Primary));
            titleText.setText(getResources().getString(R.string.settings_toolbar_title));
        }
    }

    @Override
    public void onBackPressed() {
        // After back navigation pops a screen, for example the purchase fragment, the toolbar goes
        // back to the text title.
        super.onBackPressed();
        logoToolbar(false);
    }


    @Override
    public void complain(final String message) {
        // complain and alert differ only in the dialog title ("Error" or "Alert"). Neither sets a
        // button listener.
        openConfirmationDialogFragment("Error", message, "OK", null);
    }

    /**
     * @param spinning whether the progress dialog is shown
     */
    @Override
    public void setWaitScreen(boolean spinning) {
        openProgressDialogFragment(spinning);
    }

    /**
     * To build alert
     *
     * @param message alert msg
     */
    @Override
    public void alert(final String message) {
        openConfirmationDialogFragment("Alert", message, "OK", null);
    }

    @Override
    protected int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void buySubscription(String prefType) {
        boolean showLogo = true;
        // Only the "prefBuySubscription" key opens the purchase screen; null or any other key does
        // nothing. The opened fragment is kept in the field for the post-purchase hook.
        if (prefType != null && prefType.equals("prefBuySubscription")) {
            buySubscriptionFragment = buySubscriptionFragment();
            openFragment(buySubscriptionFragment, false);
            logoToolbar(showLogo);
        }
    }


    @Override
    public void showProgress(boolean inProgress) {
        // Delegates to setWaitScreen, so showProgress and setWaitScreen drive the same progress
        // dialog.
        setWaitScreen(inProgress);
    }

    @Override
    public void showMessage(String msg) {
        // The dialog has no title, and its button label comes from the maincontroller library's
        // strings.
        openConfirmationDialogFragment(null, msg, getString(com.selrator.maincontroller.R.string.thankq_ok), null);
    }

    @Override
    public void openOfflinePreferencesScreen() {
        openFragment(SettingsOfflineFragmentV1.newInstance(), true);
    }


}

/*
 * Hosts the settings screen. On creation it sets the layout and toolbar title and opens
 * BaseSettingsFragment, then answers that fragment's callbacks by opening further fragments,
 * dialogs or external links. Dialog results come back through onDialogFragmentConfirmationEvent,
 * which pairs a request code with the tapped button's text to decide whether to launch login or
 * just close. Purchase outcomes reported by the billing base class are turned into
 * ThankYouActivity launches.
 */
package com.selrator.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.main.paywall.ui.BillingBaseActivity;
import com.main.paywall.ui.LoginActivity;
import com.main.paywall.ui.ThankYouActivity;
import com.selrator.GenericDialogFragment;
import com.selrator.maincontroller.R;
import com.selrator.notifications.AlertTopicsFragment;

public class BaseSettingsActivity extends BillingBaseActivity implements BaseSettingsFragment.FragmentInteraction,
        GenericDialogFragment.Interaction {
    private static final String TAG = "BaseSettingsActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        initToolbar(getString(R.string.settings_title));
        openSettingsFragment();
    }

    /**
     * Called from onCreate only after setContentView, because the fragment is placed in
     * R.id.fragment_container from the activity_settings layout.
     */
    protected void openSettingsFragment() {
        BaseSettingsFragment baseSettingsFragment = new BaseSettingsFragment();
        openFragment(baseSettingsFragment, false);
    }

    @Override
    public boolean menuItemClick(String id) {
        return false;
    }

    @Override
    public void complain(String message) {
        openConfirmationDialogFragment("Error", message, "OK", null);
    }

    @Override
    public void setWaitScreen(boolean set) {
        openProgressDialogFragment(set);
    }

    @Override
    public void alert(String message) {
        openConfirmationDialogFragment("Alert", message, "OK", null);
    }

    /**
     * Container id reported to the base class. It must exist in activity_settings, which onCreate
     * sets before any fragment is opened.
     */
    @Override
    public int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @Override
    public boolean buySubscription(String data) {
        Log.d("BillingTest", "new Instance");

        // Only the "prefBuySubscription" value opens the purchase fragment. Any other value,
        // including null, does nothing but still returns true.
        if (data != null && data.equals("prefBuySubscription")) {
            openFragment(buySubscriptionFragment(), true);
        }
        return true;
    }

    @Override
    public boolean openContactUs() {
        return false;
    }

    @Override
    public boolean openFAQ() {
        return false;
    }

    @Override
    public boolean signInAttempt() {
        return false;
    }

    @Override
    public boolean offlineReadingPrefs() {
        openFragment(SettingsOfflineFragment.newInstance(), true);
        return false;
    }

    @Override
    public boolean showProgress(boolean show) {
        openProgressDialogFragment(show);
        return true;
    }

    @Override
    public boolean showMessage(String message) {
        openConfirmationDialogFragment(null, message, getString(R.string.thankq_ok), null);
        return true;
    }

    @Override
    public boolean openPrivacyPolicy() {
        openUrl(getString(R.string.privacy_and_terms_url));
        return true;
    }

    @Override
    public boolean openTOS() {
        openUrl(getString(R.string.terms_of_service_url));
        return true;
    }

    @Override
    public void openAlerts() {
        openFragment(AlertTopicsFragment.newInstance(), true);
    }

    /**
     * Each state's enum ordinal becomes the dialog request code that
     * onDialogFragmentConfirmationEvent compares against. The before-login dialog offers login and
     * cancel buttons, and the after-login dialog offers only OK.
     */
    public void welcomePrompt(final SubsLoginStates state) {
        switch (state) {
            case SUBS_BEFORE_LOGIN:
                openConfirmationDialogFragment(
                        getString(R.string.thankq_title),
                        getString(R.string.thankq_subscribe_before_login_msg),
                        getString(R.string.thankq_login),
                        getString(R.string.thankq_cancel),
                        SubsLoginStates.SUBS_BEFORE_LOGIN.ordinal());
                break;
            case SUBS_AFTER_LOGIN:
                openConfirmationDialogFragment(
                        getString(R.string.thankq_title),
                        getString(R.string.thankq_subscribe_after_login_msg),
                        getString(R.string.thankq_ok),
                        null,
                        SubsLoginStates.SUBS_AFTER_LOGIN.ordinal());
                break;
        }
    }

    @Override
    public void onDialogFragmentConfirmationEvent(String buttonText, int requestCode) {
        // An empty or null button text is ignored. The button is identified by comparing its text
        // with the same string resources used to build the dialog.
        if (!TextUtils.isEmpty(buttonText)) {
            if (requestCode == SubsLoginStates.SUBS_BEFORE_LOGIN.ordinal()) {
                if (buttonText.equals(getString(R.string.thankq_login))) {
                    // Choosing login starts LoginActivity and closes settings, while cancel only
                    // closes settings.
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                } else if (buttonText.equals(getString(R.string.thankq_cancel))) {
                    // clears the activity object
                    finish();
                }
            } else if (requestCode == SubsLoginStates.SUBS_AFTER_LOGIN.ordinal()) {
                if (buttonText.equals(getString(R.string.thankq_ok))) {
                    // clears the activity object
                    finish();
                }

            }
        }
    }

    @Override
    protected void updateUIWithThankYou() {
        Log.d("thankyouScreenCheck", "BaseSettingsActivity- updateUIWithThankYou");
        // This finishes settings after launching, whereas updateUIPromptingLoginPostPurchase
        // leaves this activity open beneath the new screen.
        Intent thankYouActivityIntent = ThankYouActivity.getLauncherIntent(this, 1, true, null);
        startActivity(thankYouActivityIntent);
        finish();
    }

    @Override
    protected void updateUIPromptingLoginPostPurchase() {
        Log.d("thankyouScreenCheck", "BaseSettingsActivity- updateUIPromptingLoginPostPurchase");

        Intent loginPromptIntent = ThankYouActivity.getLauncherIntent(
                this, 2, true, null);
        startActivity(loginPromptIntent);
    }

    protected void openUrl(String url) {
        // A null or empty url does nothing.
        if (url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity returns null when no app can view the uri. Skipping startActivity in
            // that case avoids ActivityNotFoundException, so the tap is simply ignored.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * The ordinals are used as dialog request codes, so reordering these constants changes which
     * dialog a code refers to.
     */
    public enum SubsLoginStates {
        SUBS_BEFORE_LOGIN,
        SUBS_AFTER_LOGIN
    }
}

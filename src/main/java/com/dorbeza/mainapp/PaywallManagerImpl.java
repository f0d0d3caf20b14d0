/*
 * Supplies this app's paywall settings and texts to the shared base paywall manager. These cover
 * the purchasable and access SKUs from the app config, the billing public key resource, login
 * options, password patterns, thank-you texts and the styled login link. The SKU lists are read
 * from LatApp.instance on every call, so the app and its config must be set up first. Of the
 * tracking hooks, only trackPaywallView sends anything, through AnalyticsUtils.
 */
package com.dorbeza.mainapp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.paywall.ui.SocialWebLoginActivity;
import com.main.paywall.PaywallHelper;
import com.main.paywall.TextFormatter;
import com.main.paywall.database.model.User;
import com.selrator.AbstractBasePaywallManager;
import com.ixtania.android_google_analytics.AnalyticsUtils;

import java.util.List;
import java.util.regex.Pattern;

public class PaywallManagerImpl extends AbstractBasePaywallManager {
    /**
     * A registration password needs at least one letter, at least one digit and six or more
     * characters of any kind, whitespace included. For example, "abc123" passes, "abcdef" fails
     * for lacking a digit, and "a1" is too short.
     */
    private static final Pattern REGISTRATION_PASSWORD_REGEX_PATTERN = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)([\\s\\S]){6,}$");
    private static final Pattern PASSWORD_REGEX_PATTERN = null;
    /**
     * Replaced with a new AnalyticsUtils on each trackPaywallView call.
     */
    private AnalyticsUtils analyticsUtils;

    @Override
    public List<String> getAvailableSkusForPurchase() {
        return LatApp.instance.getConfigManager().getAppConfig().getPaywall().getValidSkusForPurchase();
    }

    @Override
    public List<String> getAvailableSkusForAccess() {
        return LatApp.instance.getConfigManager().getAppConfig().getPaywall().getValidSkusForAccess();
    }

    @Override
    public String getBaseEncryptionkey(Context baseContext) {
        return baseContext.getString(R.string.app_base64_public_key);
    }

    @Override
    public int getLogInViewType() {
        return 0;
    }

    @Override
    public boolean isTwitterLoginEnabled() {
        return true;
    }

    @Override
    public int getSocialLoginType() {
        return 1;
    }

    @Override
    public Intent getWebviewSocialLoginIntent(Context baseContext, String socialMedia) {
        Intent intent = new Intent(baseContext, SocialWebLoginActivity.class);
        // The chosen social provider travels to the login screen under the "extras_provider" key.
        intent.putExtra("extras_provider", socialMedia);
        return intent;
    }

    @Override
    public Pattern getPasswordPattern() {
        return PASSWORD_REGEX_PATTERN;
    }

    @Override
    public Pattern getRegistrationPasswordPattern() {
        return REGISTRATION_PASSWORD_REGEX_PATTERN;
    }

    @Override
    public String getAppSpecificLoginDescriptionPostLoginForExistingSubs(Context baseContext, int purchaseEntryType) {
        User loggedUser = PaywallHelper.getInstance().getLoggedInUser();
        // A logged-in user must have a non-null subscription provider, since equals is called on
        // it directly.
        boolean isAppUser = loggedUser != null && loggedUser.getSubscriptionProvider().equals("APPSTORE-APPONLY");
        // The app-only check comes first and wins. For example, an app-only user with
        // purchaseEntryType 3 gets the app-only text, not the generic one.
        if(PaywallHelper.getInstance().isSkuEqualsTo("471197198") || isAppUser){
            return  baseContext.getString(R.string.thankyou_text_generic_app_only);
        }
        // Entry type 3 gets the generic thank-you text, and every other type falls through to the
        // logged-in subscribed text.
        if (purchaseEntryType == 3){
            return  baseContext.getString(R.string.thankyou_text_generic);
        }
        return baseContext.getString(R.string.thankyou_text_logged_in_subscribed);
    }

    @Override
    public CharSequence getLogInTextInPurchaseScreen(Context baseContext) {
        // The link colour is taken from the shared module's resources, and the whole "have
        // account" string is formatted as a single styled part.
        TextFormatter.TextStyle style = new TextFormatter.TextStyle(ContextCompat.getColor(baseContext, com.selrator.maincontroller.R.color.link), false,
                0.0f, true);
        String login = baseContext.getString(com.selrator.maincontroller.R.string.have_account);
        return new TextFormatter().parts(login).format(style);
    }

    @Override
    public void trackPaywallView(Context baseContext) {
        Log.d("GATracking", "trackPaywallView");
        analyticsUtils = new AnalyticsUtils(baseContext);
        analyticsUtils.trackEventPawallView();
    }


    @Override
    public void trackAuthenticationView() {

    }

    @Override
    public void trackSubscriptionClicked() {

    }

    @Override
    public void trackSignInAttempt() {

    }

    @Override
    public void trackSignInSuccessful() {

    }

    @Override
    public void trackRegistrationSelected() {

    }

    @Override
    public void trackRegistrationAttempt() {

    }

    @Override
    public void trackRegistrationSubmittedView() {

    }

    @Override
    public void trackRegistrationSuccessful() {

    }

    @Override
    public void trackForgotPasswordView() {

    }

    @Override
    public boolean shouldSetupAccountDescriptionsInRegistration() {
        return true;
    }

    @Override
    public void trackPaywallDismissed() {

    }

    @Override
    public void trackPaywallShown() {

    }

    @Override
    public boolean shouldShowSkipInThankyouScreen() {
        return true;
    }

    @Override
    public Class<?> getNativeFacebookActivity() {
        return null;
    }
}

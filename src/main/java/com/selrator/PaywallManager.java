/*
 * Declares the app-specific side of the paywall: which SKUs grant access or can be bought, login
 * options and texts, and social and web-view login flows. It also covers password patterns,
 * encryption and API secrets, metering codes, and many tracking events across paywall, sign-in and
 * registration screens. isAtLimit answers a yes-or-no question for one article, described by the
 * URL and access level held in PaywallArticleMeta.
 */
package com.selrator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.regex.Pattern;

public interface PaywallManager {

    List<String> getAvailableSkusForAccess();

    List<String> getAvailableSkusForPurchase();

    int getSocialLoginType();

    String getAppSpecificLoginDescriptionPostLoginForExistingSubs(Context context, final int entitlmentsProductType);

    CharSequence getLogInTextInPurchaseScreen(Context context);

    Intent getWebviewSocialLoginIntent(final Context context, final String loginUrl);

    void startWebviewLoginFlow(Activity activityContext, boolean isCreation);

    void trackPaywallShown();

    String getSessionCookie();

    boolean isTwitterLoginEnabled();

    boolean shouldShowSkipInThankyouScreen();

    void trackPaywallDismissed();

    void trackSubscriptionClicked();

    Class<?> getNativeFacebookActivity();

    String getFacebookSecretForAPI(Context context);

    String getBaseEncryptionkey(Context context);

    boolean shouldSetupAccountDescriptionsInRegistration();

    void trackRegistrationSelected();

    void trackForgotPasswordView();

    void trackAuthenticationView();

    void trackPaywallView(Context context);

    void trackRegistrationSubmittedView();

    void trackSignInAttempt();

    void trackRegistrationAttempt();

    void trackSignInSuccessful();

    void trackRegistrationSuccessful();

    Intent getBlockingActivityIntent(Context context, String source);

    int getLogInViewType();

    Pattern getPasswordPattern();

    Pattern getRegistrationPasswordPattern();

    String getMeteringCode(String url);

    boolean isAtLimit(PaywallArticleMeta paywallArticleMeta);
}

/*
 * Builds the settings screen from an XML preference resource, then removes, re-adds and relabels
 * rows at runtime to match the app configuration and the paywall's login and subscription state.
 * onCreate loads the rows, starts watching sync status and strips rows the configuration does not
 * support. onResume calls refreshSettings every time, so login text, subscription summaries and
 * rows added at runtime follow the current user. onPreferenceTreeClick routes each click by key to
 * web views, an email chooser, bottom sheets, the logout dialog or the host activity through
 * FragmentInteraction. Logging out clears the stored entitlement values and refreshes the screen;
 * when the user signed in through "AUTH0_WEBVIEW", it also ends the Auth0 web session.
 */
package com.dorbeza.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.Callback;
import com.auth0.android.provider.WebAuthProvider;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dorbeza.R;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.config.AppConfig;
import com.dorbeza.config.SettingsConfig;
import com.dorbeza.settings.ConsentHelper;
import com.main.paywall.PaywallConfig;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.model.EntitlementLevel;
import com.main.paywall.model.SubscriptionSourceType;
import com.main.paywall.ui.LoginActivity;
import com.main.paywall.util.NavigaHelper;
import com.selrator.IMainApp;
import com.selrator.articles.ArticlesActivity;
import com.selrator.config.Auth0Config;
import com.selrator.config.DefaultConfigManager;
import com.selrator.config.IConfigManager;
import com.selrator.settings.UserPreferencesObserver;
import com.selrator.settings.WlPreferenceV1;
import com.selrator.sync.SyncSettings;
import com.selrator.sync.SyncerProvider;
import com.selrator.webview.WebViewActivity;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.evrerel.adsinf.util.UIUtil;
import com.evrerel.android.commons.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Key of the sign-in row. refreshSettings switches its title between sign-in and log-out text,
     * and a click on it goes to processLogOutOpenDialog.
     */
    private static final String PREF_LOGIN = "prefLogin";
    public static final String PREF_RESET_PASSWORD = "prefResetPassword";
    /**
     * Name of the SharedPreferences file that holds the entitlement level and source under the two
     * keys below. processLogOut resets both to their unknown values, and refreshSettings reads the
     * level as the subscription-type summary.
     */
    public static final String PREF_ENTITLER = "EntitlerPrefs";
    public static final String PREF_ENTITLER_LEVEL_KEY = "entitlementLevel";
    public static final String PREF_ENTITLER_SOURCE_KEY = "sourceType";

    public static final String PREF_CONTACT_US = "prefContactUs";
    public static final String PREF_TERMS_OF_SERVICE = "prefTermsOfService";
    public static final String PREF_PRIVACY_AND_TERMS = "prefPrivacyAndTerms";
    public static final String PREF_DO_NOT_SELL_MY_INFO = "prefDoNotSellMyInfo";
    public static final String PREF_CA_COLLECTION_NOTICE = "prefCaCollectionNotice";
    public static final String PREF_FAQ = "prefFAQ";
    public static final String PREF_BUY_SUBSCRIPTION = "prefBuySubscription";
    public static final String PREF_OFFLINE_READING = "prefOfflineReadingPreferences";
    public static final String PREF_OFFLINE_READING_SWITCH = "prefOfflineReading";
    public static final String PREF_LOGIN_HELP = "prefLoginHelp";
    public static final String PREF_DELETE_ACCOUNT = "prefDeleteAccount";
    public static final String PREF_LOGIN_FAQ = "prefLoginFaq";
    public static final String PREF_OFFLINE_READING_CATEGORY = "prefCatSync";
    public static final String PREF_DOWNLOAD_NOW = "prefDownloadNow";
    public static final String PREF_SUBSCRIPTIONS_CATEGORY = "prefCatSubscriptions";
    public static final String PREF_SUBSCRIPTION_TYPE_CATEGORY = "prefCatSubscriptionType";
    public static final String PREF_ABOUT_CATEGORY = "prefCatAbout";
    public static final String PREF_SUBSCRIPTION_TYPE = "prefSubscriptionType";
    public static final String PREF_MANAGE_APP_SUBSCRIPTION = "prefManageAppSubscription";
    public static final String PREF_MANAGE_PRINT_DIGITAL_SUBSCRIPTION = "prefManagePrintDigitalSubscription";
    public static final String PREF_SUPPORT_CATEGORY = "prefCatSupport";
    public static final String PREF_LINK_ACCOUNT = "prefLinkAccount";
    /**
     * Used to write the "Last Downloaded" summary: weekday, month, day, 24-hour time, zone and
     * year in the device's default locale. It is only called from main-thread sync-status
     * handling.
     */
    public static final SimpleDateFormat LAST_DOWNLOADED_TIME_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.getDefault());

    /**
     * Set in onAttach only when the host implements FragmentInteraction, and cleared in onDetach.
     * The buy and offline-screen clicks check it for null first, but processLogOut calls it
     * directly, so logging out expects a host that implements the interface.
     */
    private FragmentInteraction listener;
    /**
     * Built in onCreate from the applink_domain resource and opened when the print/digital
     * management row is clicked.
     */
    private String manageDigitalPrintSubURL;
    /**
     * Handle on the sync-in-progress stream that drives the download-now row. It is null when the
     * app context offers no such stream, and onDestroy unsubscribes it.
     */
    private Subscription syncStatusSubscription;
    private AnalyticsUtils analyticsUtils = null;
    /**
     * Copied from the settings config in onCreate and false when that config is absent. It decides
     * whether refreshSettings shows the do-not-sell row and whether clicking that row opens the
     * consent screen or a web page.
     */
    private boolean mOsanoEnabled = false;
    /**
     * Created only when mOsanoEnabled is true and null otherwise; caCollectionNotice calls it only
     * under that same flag.
     */
    private ConsentHelper mConsentHelper;
    /**
     * Context given to onAttach(Context). It is used for SharedPreferences, dialogs, toasts and
     * starting activities.
     */
    private Context mContext;
    /**
     * Counts confirm taps in the delete-account sheet, from 0 to 4. openDeleteAccountBottomSheet
     * resets it to 0 each time, so a reopened sheet always starts at the first warning.
     */
    private int buttonCounter = 0;

    public SettingsFragment() {
    }

    /**
     * Takes no arguments; all state comes from the application config and the paywall singleton
     * once the fragment is attached.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Loads the rows, starts the sync observer and removes rows the config rules out, all once per
     * fragment instance. Rows that change with the login state are handled later, in
     * refreshSettings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because every findPreference call in this class looks up rows inflated
        // from this resource.
        addPreferencesFromResource(R.xml.settings_preferences);
        analyticsUtils = new AnalyticsUtils(getContext());
        manageDigitalPrintSubURL = "https://" + getString(R.string.applink_domain).replace("www", "myaccount");

        final Preference downloadNowPref = findPreference(PREF_DOWNLOAD_NOW);
        // The returned handle keeps pushing sync status into downloadNowPref until onDestroy.
        syncStatusSubscription = subscribeToSyncRunningStatus(getActivity(), downloadNowPref);
        // Both offline rows start enabled only when offline reading was already switched on;
        // toggleOfflineReading keeps them in step after that.
        setPrefEnabled(PREF_DOWNLOAD_NOW, SyncSettings.getDefaultInstance().isOfflineReadingEnabled(getActivity()));
        setPrefEnabled(PREF_OFFLINE_READING, SyncSettings.getDefaultInstance().isOfflineReadingEnabled(getActivity()));
        final Preference syncPref = findPreference(PREF_OFFLINE_READING_CATEGORY);
        final PreferenceScreen screen = getPreferenceScreen();
        if (syncPref != null) {
            //Offline Reading preferences are always removed.
            screen.removePreference(syncPref);
        }
        final IConfigManager manager = ((IMainApp) getActivity().getApplicationContext()).getConfigManager();
        // This expects the application to implement IMainApp and its config manager to be a
        // DefaultConfigManager holding a com.dorbeza AppConfig. Any other type fails with a
        // ClassCastException.
        final AppConfig appConfig = (AppConfig) ((DefaultConfigManager) manager).getAppConfig();

        // When settings is null, the link-account row stays, mOsanoEnabled stays false and no
        // consent helper is created.
        final SettingsConfig settings = appConfig.getSettings();

        if (settings != null) {

            // With no activation link configured, the link-account row is removed from whichever
            // group holds it, so the PREF_LINK_ACCOUNT click case cannot run from the screen.
            if (settings.getCepActivationLink() == null){
                final Preference linkAccountPreference = findPreference(PREF_LINK_ACCOUNT);

                    if (linkAccountPreference != null) {
                        linkAccountPreference.getParent().removePreference(linkAccountPreference);
                    }
            }

            mOsanoEnabled = settings.getOsanoEnabled();
            if (mOsanoEnabled) {
                // Consent-based analytics are set up here only when the flag is on. The same
                // helper later opens the consent screen from the do-not-sell row.
                mConsentHelper = new ConsentHelper(getContext());
                mConsentHelper.initAnalyticsWithConsent(getContext());
            }
        }

        // When the paywall is off, the subscription UI is stripped here once. refreshSettings adds
        // the buy row back only when the paywall is on, so it stays hidden.
        if(!appConfig.getPaywall().isTurnedOn()) {
            hideSubscriptionSettings();
        }
    }

    /**
     * Calling super.onAttach(context) also runs the framework's onAttach(Activity) when the host
     * is an activity, so both overloads may assign the same listener. mContext is set only here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof FragmentInteraction) {
            listener = (FragmentInteraction) context;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteraction) {
            listener = (FragmentInteraction) activity;
        }
    }

    /**
     * Later clicks on buy or offline rows then do nothing, because both paths check listener for
     * null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Stops sync-status callbacks before teardown so they no longer touch this fragment's rows.
     * The handle is null when no stream was available.
     */
    @Override
    public void onDestroy() {
        if (syncStatusSubscription != null && !syncStatusSubscription.isUnsubscribed()) {
            syncStatusSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Rebuilding on every resume picks up changes made in LoginActivity, the web views or the
     * store before the user came back.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSettings();
    }

    /**
     * Called only from onCreate when the paywall is off. It removes the buy row, renames the
     * subscriptions category to "Account", drops the whole subscription-type category, and removes
     * the FAQ and link-account rows if they are still present. The two subscription categories and
     * the buy row are used without null checks, so the XML must define them.
     */
    private void hideSubscriptionSettings() {
        PreferenceCategory subscriptionCategory = (PreferenceCategory) findPreference(PREF_SUBSCRIPTIONS_CATEGORY);
        subscriptionCategory.removePreference(findPreference(PREF_BUY_SUBSCRIPTION));
        subscriptionCategory.setTitle("Account");

        PreferenceCategory subscriptionTypeCategory = (PreferenceCategory) findPreference(PREF_SUBSCRIPTION_TYPE_CATEGORY);

        getPreferenceScreen().removePreference(subscriptionTypeCategory);

        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(PREF_ABOUT_CATEGORY);
        Preference helpAndFAQLink= findPreference(PREF_FAQ);
        Preference LinkAccount = findPreference(PREF_LINK_ACCOUNT);

        if (helpAndFAQLink != null) {
            preferenceCategory.removePreference(helpAndFAQLink);
        }

        if (LinkAccount != null) {
            preferenceCategory.removePreference(LinkAccount);
        }

    }

    /**
     * Brings the rows in line with the current user. Rows removed on an earlier pass are no longer
     * found, so findPreference returning null is how this method tells that a row was removed
     * before. It then creates new buy-subscription or manage rows when the user's state calls for
     * them again. The do-not-sell and CA-notice steps at the end run even when the login row is
     * gone.
     */
    private void refreshSettings() {

        PaywallHelper paywallHelper = PaywallHelper.getInstance();
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(PREF_SUBSCRIPTIONS_CATEGORY);
        Preference buySubscription = findPreference(PREF_BUY_SUBSCRIPTION);
        Preference loginPreference = findPreference(PREF_LOGIN);
        Preference deleteAccountPreference = findPreference(PREF_DELETE_ACCOUNT);
        Preference manageAppSubscription = findPreference(PREF_MANAGE_APP_SUBSCRIPTION);
        Preference managePrintAndDigitalSubscription = findPreference(PREF_MANAGE_PRINT_DIGITAL_SUBSCRIPTION);
        PreferenceCategory supportCategory = (PreferenceCategory) findPreference(PREF_SUPPORT_CATEGORY);

        // Unlike onCreate, this casts the config manager's result straight to AppConfig.
        final IConfigManager manager = ((IMainApp) getActivity().getApplicationContext()).getConfigManager();
        final AppConfig appConfig = (AppConfig) manager.getAppConfig();
        final PaywallConfig paywallConfig = appConfig.getPaywall();
        final boolean mIsLoginEnabled = appConfig.isLoginEnabled();

        // The whole login and subscription block depends on the sign-in row. Once
        // disableLoginPreference has removed that row, later refreshes skip this block, including
        // the subscription-row updates.
        if (loginPreference != null) {
            if (!mIsLoginEnabled) {
                disableLoginPreference();
            }

            final boolean isPremiumUser = paywallHelper.isPremiumUser();

            User user = paywallHelper.getLoggedInUser();

            // A premium user loses the buy row. A non-premium user whose row was removed earlier
            // gets a new one, but it is attached only when the paywall is on. For example, a user
            // who upgrades loses the row on the next resume and gets it back after logging out.
            if (isPremiumUser && preferenceCategory != null && buySubscription != null) {
                preferenceCategory.removePreference(buySubscription);
            } else if (!isPremiumUser && preferenceCategory != null && buySubscription == null) {
                buySubscription = new WlPreferenceV1(getActivity(), null);
                buySubscription.setKey(PREF_BUY_SUBSCRIPTION);
                buySubscription.setTitle(R.string.pref_buy_subscription);
                if (paywallConfig.isTurnedOn()) {
                    preferenceCategory.addPreference(buySubscription);
                }
            }

            //Delete account only offered if user is logged in
            if (!paywallHelper.isUserLoggedIn() && deleteAccountPreference != null) {
                supportCategory.removePreference(deleteAccountPreference);
            }

            // The summary starts as the display name, and each provider flag that is set appends a
            // suffix. For example, a display name "Reader" with an Auth0 login gives "Reader (via
            // Auth0)". An empty name, or the text "null", is replaced by "Signed in via Auth0".
            // The user must be non-null whenever isUserLoggedIn is true.
            if (paywallHelper.isUserLoggedIn()) {
                loginPreference.setTitle("Click to log out");
                String summary = user.getDisplayName();
                if (paywallHelper.isFacebookLogin()) {
                    if (summary == null || summary.equals("") || summary.equals("null")) {
                        summary = "Signed in via Facebook";
                    } else {
                        summary += " (via Facebook)";
                    }
                }
                if (paywallHelper.isTwitterLogin()) {
                    if (summary == null || summary.equals("") || summary.equals("null")) {
                        summary = "Signed in via Twitter";
                    } else {
                        summary += " (via Twitter)";
                    }
                }
                if (paywallHelper.isAuth0Login()) {
                    if (summary == null || summary.equals("") || summary.equals("null")) {
                        summary = "Signed in via Auth0";
                    } else {
                        summary += " (via Auth0)";
                    }
                }
                // Only reached with an empty summary when the name was empty and no provider flag
                // was set; the user id then becomes the summary.
                if (TextUtils.isEmpty(summary)) {
                    summary = user.getUserId();
                }
                loginPreference.setSummary(summary);
            } else {
                loginPreference.setTitle(getString(R.string.pref_signin_or_create_account));
                loginPreference.setSummary("");
            }

            // When no level has been stored yet, the unknown-level description is used.
            SharedPreferences preferences = mContext.getSharedPreferences(PREF_ENTITLER, Context.MODE_PRIVATE);

            final String entitlementLevelKey = EntitlementLevel.UNKNOWN_ENTITLEMENT_LEVEL.getDescription();
            final String entitlementLevelValue = preferences.getString(PREF_ENTITLER_LEVEL_KEY, entitlementLevelKey);
            String sourceKey = "";
            String sourceValue = "";
            // When the app name resource is non-empty, it becomes the row title and the stored
            // level becomes the summary. Otherwise the title is the unknown-level description and
            // the summary stays empty.
            sourceKey = getString(R.string.app_name);

            if (sourceKey != null && !sourceKey.isEmpty()) {
                sourceValue = entitlementLevelValue;
            } else {
                sourceKey = EntitlementLevel.UNKNOWN_ENTITLEMENT_LEVEL.getDescription();
            }

            // An app-store subscription overrides both values: the title becomes the PLAY_STORE
            // description and the summary comes from the matching SKU. If no SKU matches, the
            // stored level stays as the summary.
            if(paywallHelper.isAppSubscription()){
                sourceKey = EntitlementLevel.PLAY_STORE.getDescription();

                List<String> offers = new ArrayList<>();
                String monthlySub = paywallHelper.getAppConfig().getAuth0().getMonthlyOffer();

                if(monthlySub != null){
                    offers.add(monthlySub);
                }
                List<String> skus = paywallHelper.getAppConfig().getPaywall().getValidSkusForAccess();

                // The loop does not stop at a match, so a later matching SKU overrides an earlier
                // one. For example, with valid SKUs ["annualsub", "promoA"], a monthly offer
                // "promoA" and a purchase matching "promoA", the default branch picks "Monthly
                // Subscription". The SKU list must be non-null for this loop.
                for(String sku : skus) {
                    if (paywallHelper.isSkuEqualsTo(sku)) {
                        switch (sku) {
                            case "monthlysub":
                                sourceValue = "Monthly Subscription";
                                break;
                            case "annualsub":
                                sourceValue = "Annual Subscription";
                                break;
                            default:
                                // The configured monthly offer counts as monthly, anything else as annual
                                sourceValue = offers.contains(sku) ? "Monthly Subscription" : "Annual Subscription";
                                break;
                        }
                    }
                }
            }
            Preference settingsSubs = findPreference(PREF_SUBSCRIPTION_TYPE);
            if (settingsSubs != null) {
                if(sourceKey!=null) {
                    settingsSubs.setTitle(sourceKey);
                }
                if(sourceValue!=null) {
                    settingsSubs.setSummary(sourceValue);
                }
            }


            //Show manage subscription in Play Store setting only if user has app-sub
            if (!paywallHelper.isAppSubscription()) {
                if (manageAppSubscription != null) {
                    preferenceCategory.removePreference(manageAppSubscription);
                }
            }
            // A non-premium user loses the print/digital management row. This relies on
            // preferenceCategory being present, which is checked here but not in the app-row
            // removal just above.
            if(managePrintAndDigitalSubscription != null){
                if(!isPremiumUser && preferenceCategory != null){
                    preferenceCategory.removePreference(managePrintAndDigitalSubscription);
                }
            }
            // New management rows are created only when both are absent, which happens after both
            // were removed on earlier passes. For example, a non-premium user without an app
            // subscription loses both rows. After the user becomes premium, the next resume adds
            // the print/digital row, and adds the app row too if there is an app subscription. If
            // only one row is missing, nothing is added back.
            if(manageAppSubscription == null && managePrintAndDigitalSubscription == null){
                if(isPremiumUser && preferenceCategory != null){
                    Preference managePrintAndDigitalSub = new WlPreferenceV1(getActivity(), null);
                    managePrintAndDigitalSub.setKey(PREF_MANAGE_PRINT_DIGITAL_SUBSCRIPTION);
                    managePrintAndDigitalSub.setTitle(R.string.manage_print_digital_sub_settings_title);
                    preferenceCategory.addPreference(managePrintAndDigitalSub);
                    if(paywallHelper.isAppSubscription()){
                        Preference managePrintDigitalAndAppSub = new WlPreferenceV1(getActivity(), null);
                        managePrintDigitalAndAppSub.setKey(PREF_MANAGE_APP_SUBSCRIPTION);
                        managePrintDigitalAndAppSub.setTitle(R.string.manage_app_sub_title);
                        preferenceCategory.addPreference(managePrintDigitalAndAppSub);
                    }
                }
            }
        }
        // A NullPointerException anywhere in this lookup chain, such as a null settings config,
        // falls back to the string resource. A null title returned without an exception stays
        // null.
        String dns_title;
        try {
            IMainApp app = (IMainApp) mContext.getApplicationContext();
            IConfigManager configManager = app.getConfigManager();
            AppConfig config = ((AppConfig) ((DefaultConfigManager) configManager).getAppConfig());
            dns_title = config.getSettings().getDoNotSellMyInfoTitle();
        } catch (NullPointerException npe) {
            dns_title = getString(R.string.pref_do_not_sell_my_info);
        }
        // Remove Do Not Sell Preference if Osano is disabled
        final Preference doNotSellInfo = findPreference(PREF_DO_NOT_SELL_MY_INFO);
        final PreferenceCategory about = (PreferenceCategory) findPreference(PREF_ABOUT_CATEGORY);
        Preference prefDoNotSellInfo = null;
        // A row removed on an earlier pass is rebuilt with the current title so it can be attached
        // again. A row still on screen keeps the title it already has.
        if (doNotSellInfo == null){
            prefDoNotSellInfo = new WlPreferenceV1(getActivity(), null);
            prefDoNotSellInfo.setKey(PREF_DO_NOT_SELL_MY_INFO);
            prefDoNotSellInfo.setTitle(dns_title);
        } else {
            prefDoNotSellInfo = doNotSellInfo;
        }

        // Runs on every refresh, so the row's presence always follows the flag set in onCreate.
        // The about category must exist, since it is used without a null check here.
        if (mOsanoEnabled) {
            about.addPreference(prefDoNotSellInfo);
        } else {
            about.removePreference(prefDoNotSellInfo);
        }

        // California Collection Notice Preference is always removed
        final Preference caCollectionNotice = findPreference(PREF_CA_COLLECTION_NOTICE);
        if (caCollectionNotice != null) {
            about.removePreference(caCollectionNotice);
        }

    }

    /**
     * Removes the sign-in and reset-password rows, then the sign-in row's whole category. The
     * category is captured before its row is removed so it can still be taken off the screen
     * afterwards. Any exception, such as a missing row, is logged and stops the remaining
     * removals.
     */
    private void disableLoginPreference() {
        try {
            Preference loginPreference = findPreference(PREF_LOGIN);
            Preference resetPasswordPreference = findPreference(PREF_RESET_PASSWORD);

            PreferenceCategory category = (PreferenceCategory) loginPreference.getParent();
            category.removePreference(loginPreference);
            resetPasswordPreference.getParent().removePreference(resetPasswordPreference);

            PreferenceScreen screen = getPreferenceScreen();
            if (screen != null){
                screen.removePreference(category);
            }

        } catch (Exception exc) {
            Log.e("SettingsFragment", "Disbale Login preference Exception", exc);
        }
    }

    /**
     * Each recognised key returns true, which marks the click as handled. Null keys and keys not
     * listed return false and fall through to the default behaviour. Cases that read settings
     * expect the config to have a non-null settings object; the link-account and FAQ cases pass
     * their URL on without a null check.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean handled = false;
        final IConfigManager manager = ((IMainApp) getActivity().getApplicationContext()).getConfigManager();
        final AppConfig appConfig = (AppConfig) ((DefaultConfigManager) manager).getAppConfig();
        final SettingsConfig settings = appConfig.getSettings();
        if (preference.getKey() != null){
            switch (preference.getKey()) {
                case PREF_LINK_ACCOUNT:
                    openWebView(settings.getCepActivationLink());
                    handled = true;
                    break;
                case PREF_LOGIN:
                    processLogOutOpenDialog();
                    handled = true;
                    break;
                case PREF_BUY_SUBSCRIPTION:
                    if (listener != null) {
                        listener.buySubscription(PREF_BUY_SUBSCRIPTION);
                    }
                    handled = true;
                    break;
                // A switch preference flips its own state before the click reaches this method, so
                // toggleOfflineReading reads the new checked value.
                case PREF_OFFLINE_READING_SWITCH:
                    toggleOfflineReading(preference);
                    handled = true;
                    break;
                case PREF_OFFLINE_READING:
                    if (listener != null) {
                        listener.openOfflinePreferencesScreen();
                    }
                    handled = true;
                    break;
                case PREF_DOWNLOAD_NOW:
                    syncNow(getActivity(), preference);
                    handled = true;
                    break;
                case PREF_CONTACT_US:
                    String contactUsUrl = settings.getContactUsURL();
                    if (contactUsUrl != null) {
                        openWebView(contactUsUrl);
                    }
                    handled = true;
                    break;
                case PREF_FAQ:
                    openWebView(settings.getFaqUrl());
                    handled = true;
                    break;
                case PREF_LOGIN_HELP:
                    createEmailIntent(settings, EmailType.LOGIN_HELP);
                    handled = true;
                    break;
                case PREF_LOGIN_FAQ:
                    String loginFaqURL = settings.getFaqLoginURL();
                    if (loginFaqURL != null) {
                        openWebView(loginFaqURL);
                    }
                    handled = true;
                    break;
                case PREF_RESET_PASSWORD:
                    String resetPasswordUrl = settings.getResetPasswordURL();
                    if (resetPasswordUrl != null) {
                        openWebView(resetPasswordUrl);
                    }
                    handled = true;
                    break;
                case PREF_PRIVACY_AND_TERMS:
                    openWebView(getString(R.string.pref_privacy_and_terms_url));
                    handled = true;
                    break;
                case PREF_TERMS_OF_SERVICE:
                    openWebView(getString(R.string.pref_terms_of_service_url));
                    handled = true;
                    break;
                case PREF_MANAGE_APP_SUBSCRIPTION:
                    openManageAppSubscriptionBottomSheet();
                    handled = true;
                    break;
                case PREF_MANAGE_PRINT_DIGITAL_SUBSCRIPTION:
                    openWebView(manageDigitalPrintSubURL);
                    handled = true;
                    break;
                case PREF_DELETE_ACCOUNT:
                    openDeleteAccountBottomSheet();
                    handled = true;
                    break;
                // Both keys share one handler, which chooses the URL, the title and the
                // destination by the clicked row's key.
                case PREF_DO_NOT_SELL_MY_INFO:
                case PREF_CA_COLLECTION_NOTICE:
                    caCollectionNotice(preference);
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * Shows a sheet with a cancel button and a button that opens the store's subscription page.
     */
    private void openManageAppSubscriptionBottomSheet() {
        final BottomSheetDialog manageAppSubBottomSheet = new BottomSheetDialog(mContext, R.style.BottomSheetDialogTheme);

        // The fragment container is passed only so the inflated layout gets matching layout
        // params; with attachToRoot false, the view is not added to it.
        View sheetView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.manage_app_sub_bottom_sheet_layout, getActivity().findViewById(R.id.fragment_container), false);

        Button openPlayStoreButton = sheetView.findViewById(R.id.open_play_store_button);

        Button homeButton = sheetView.findViewById(R.id.cancel_button);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manageAppSubBottomSheet.dismiss();
            }
        });

        openPlayStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.manage_app_sub_google_play_store_subscriptions_deep_link)));
                // Limiting the intent to one package keeps the deep link from being offered to
                // other apps.
                intent.setPackage(getString(R.string.manage_app_sub_google_plays_store_package));

                // Checking resolveActivity first avoids starting an intent nothing can handle; a
                // toast is shown instead when no matching app is installed.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else{
                    Toast.makeText(mContext, getString(R.string.manage_app_sub_no_play_store_found_error_message), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Opening expanded with skipCollapsed set means the sheet appears at full height and does
        // not stop at a collapsed height when dragged down.
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = manageAppSubBottomSheet.getBehavior();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setSkipCollapsed(true);

        manageAppSubBottomSheet.setContentView(sheetView);
        manageAppSubBottomSheet.show();
    }

    /**
     * A five-tap confirmation. Taps one to four move the title and subtitle through texts 2, 3, 4
     * and 5. The fifth tap dismisses the sheet and starts logout followed by the deletion form.
     * Cancel closes the sheet at any step. For example, opening the sheet and tapping confirm
     * three times leaves buttonCounter at 3, showing text 4.
     */
    private void openDeleteAccountBottomSheet(){
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialogTheme);
        View sheetView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.bottom_sheet_delete_account, getActivity().findViewById(R.id.fragment_container), false);
        buttonCounter = 0;

        Button deleteAccoutConfirmButton = sheetView.findViewById(R.id.confirm_delete_account_button);
        Button deleteAccoutCancelButton = sheetView.findViewById(R.id.cancel_delete_account);
        TextView deleteAccountSubtitleTextView = (TextView) sheetView.findViewById(R.id.subtitle_delete_account);
        TextView deleteAccountTitleTextView = (TextView) sheetView.findViewById(R.id.title_delete_account);

        deleteAccoutCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        deleteAccoutConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is a field, not a local, because the anonymous listener must change
                // it across taps.
                switch (buttonCounter) {
                    case 0:
                        deleteAccountTitleTextView.setText(getString(R.string.delete_account_title_2));
                        deleteAccountSubtitleTextView.setText(getString(R.string.delete_account_subtitle_2));
                        buttonCounter++;
                        break;
                    case 1:
                        deleteAccountTitleTextView.setText(getString(R.string.delete_account_title_3));
                        deleteAccountSubtitleTextView.setText(getString(R.string.delete_account_subtitle_3));
                        buttonCounter++;
                        break;
                    case 2:
                        deleteAccountTitleTextView.setText(getString(R.string.delete_account_title_4));
                        deleteAccountSubtitleTextView.setText(getString(R.string.delete_account_subtitle_4));
                        buttonCounter++;
                        break;
                    case 3:
                        deleteAccountTitleTextView.setText(getString(R.string.delete_account_title_5));
                        deleteAccountSubtitleTextView.setText(getString(R.string.delete_account_subtitle_5));
                        buttonCounter++;
                        break;
                    case 4:
                        bottomSheetDialog.dismiss();
                        logoutUserAndOpenWebForm();
                        break;
                }
            }
        });
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();

    }
    /**
     * Both branches read a URL and a title from the settings config, falling back to string
     * resources when a NullPointerException occurs. The CA-notice key falls through to the shared
     * article launch at the end. The do-not-sell key either opens the consent screen or launches
     * the page itself, then returns early so the shared launch does not run again. Only the
     * two-key case in onPreferenceTreeClick calls this method.
     */
    private void caCollectionNotice (final Preference preference) {
        String caCollectionUrl = "";
        String title = "";
        if (preference.getKey().equals(PREF_CA_COLLECTION_NOTICE)) {
            try {
                IMainApp app = (IMainApp) mContext.getApplicationContext();
                IConfigManager configManager = app.getConfigManager();
                AppConfig config = ((AppConfig) ((DefaultConfigManager) configManager).getAppConfig());
                caCollectionUrl = config.getSettings().getCaCollectionNoticeURL();
            } catch (NullPointerException npe) {
                caCollectionUrl = getString(R.string.pref_ca_collection_notice_url);
            }
            try {
                IMainApp app = (IMainApp) mContext.getApplicationContext();
                IConfigManager configManager = app.getConfigManager();
                AppConfig config = ((AppConfig) ((DefaultConfigManager) configManager).getAppConfig());
                title = config.getSettings().getCaCollectionNoticeTitle();
            } catch (NullPointerException npe) {
                title = getString(R.string.pref_ca_collection_notice);
            }
        }

        if (preference.getKey().equals(PREF_DO_NOT_SELL_MY_INFO)) {
            try {
                IMainApp app = (IMainApp) mContext.getApplicationContext();
                IConfigManager configManager = app.getConfigManager();
                AppConfig config = ((AppConfig) ((DefaultConfigManager) configManager).getAppConfig());
                caCollectionUrl = config.getSettings().getDoNotSellMyInfoURL();
            } catch (NullPointerException npe) {
                caCollectionUrl = getString(R.string.pref_do_not_sell_my_info_url);
            }
            try {
                IMainApp app = (IMainApp) mContext.getApplicationContext();
                IConfigManager configManager = app.getConfigManager();
                AppConfig config = ((AppConfig) ((DefaultConfigManager) configManager).getAppConfig());
                title = config.getSettings().getDoNotSellMyInfoTitle();
            } catch (NullPointerException npe) {
                title = getString(R.string.pref_do_not_sell_my_info);
            }
            if (mOsanoEnabled) {
                mConsentHelper.loadConsentScreen(getActivity(), true);
            } else {
                List<String> urls = new ArrayList<>(1);
                urls.add(caCollectionUrl);
                // The URL is passed both as the item to open and as a one-element list.
                Intent intent = ArticlesActivity.createIntent(getActivity(), LatArticlesActivity.class, LatGalleryActivity.class, caCollectionUrl, urls, title, null, Boolean.valueOf(false));
                getActivity().startActivity(intent);
            }
            return;
        }

        List<String> urls = new ArrayList<>(1);
        urls.add(caCollectionUrl);
        Intent intent = ArticlesActivity.createIntent(getActivity(), LatArticlesActivity.class, LatGalleryActivity.class, caCollectionUrl, urls, title, null, Boolean.valueOf(false));
        getActivity().startActivity(intent);
    }

    /**
     * Chooses the recipient setting in createEmailIntent; the only call in this class passes
     * LOGIN_HELP.
     */
    enum EmailType {
        CONTACT_US, LOGIN_HELP
    }

    /**
     * Builds a support email whose body lists app version, publication, OS, device, subscription
     * and sign-in status, and the device id. The configured address string is turned into the
     * intent's data URI after "&body=" and the body are appended directly. This means the
     * configured value is expected to already contain a query part.
     */
    private void createEmailIntent(SettingsConfig settings, EmailType emailType) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setType("plain/text");

        String email = "";
        Activity activity = getActivity();
        // APP VERSION
        String versionName = "";
        int versionCode;
        // If the package lookup fails, versionName stays empty and the line reads "App version: ".
        // Otherwise it reads, for example, "3.2.1 (45)".
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
            versionName = versionName + " (" + versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // OS INFO
        int oSVersionNumber = Build.VERSION.SDK_INT;
        String oSVersionName = Build.VERSION.RELEASE;

        // DEVICE INFO
        String deviceType = UIUtil.isPhone(activity) ? "phone" : "tablet";
        String deviceModel = Build.MODEL;
        String deviceBrand = Build.MANUFACTURER;

        // SUBSCRIPTION STATUS
        String subscriberStatus = "non-subscriber";
        // Status checks run from weakest to strongest, so "Premium" overrides "Subscriber", which
        // overrides "non-subscriber".
        PaywallHelper paywallHelper = PaywallHelper.getInstance();
        boolean isSubscribed = paywallHelper.getBillingHelper().isSubscriptionActive();
        if(isSubscribed) {
            subscriberStatus = "Subscriber";
        }
        if(paywallHelper.isPremiumUser()) {
            subscriberStatus = "Premium";
        }

        // SIGN-IN STATUS
        String signInStatus;
        boolean isSignedIn = paywallHelper.isUserLoggedIn();
        signInStatus = isSignedIn ? "signed-in" : "signed-out";

        // UNIQUE DEVICE ID
        String userId = DeviceUtils.getUniqueDeviceId(activity);

        // BUILD THE BODY OF THE EMAIL
        String emailBody = "App version: " + versionName + "\nPublication: " + getString(R.string.app_name) + "\nPlatform: Android" +
                                                                        "\nOS version: " + oSVersionName + " (" + oSVersionNumber + ")" + "\nDevice Type: " + deviceType +
                                                                        "\nDevice Model: " + deviceModel + "\nDevice Brand: " + deviceBrand +
                                                                            "\nSubscription Status: " + subscriberStatus +
                                                                        "\nSign-in Status: " + signInStatus + "\nCrashlytics UserID: " + userId +"\n\n";

        // SPECIFY THE RECIPIENT & BODY
        switch (emailType) {
            case CONTACT_US:
                email = settings.getContactUrl();

                break;

            case LOGIN_HELP: {
                email = settings.getLoginHelpUrl();

                break;
            }
        }
        email += "&body="+emailBody;
        emailIntent.setData(Uri.parse(email));

        // The chooser lets the user pick the mail app and is started from the attached context.
        mContext.startActivity(Intent.createChooser(emailIntent, "Send an email using..."));
    }

    /**
     * Does nothing without a logged-in user; the sheet was already dismissed by the caller. With a
     * user, logout runs first and clears entitlements and refreshes the rows, then the configured
     * deletion URL opens in the in-app web view.
     */
    private void logoutUserAndOpenWebForm() {
        PaywallHelper paywallHelper = PaywallHelper.getInstance();
        User user = paywallHelper.getLoggedInUser();
        if (user != null) {
            processLogOut(user);
            IMainApp app = (IMainApp) mContext.getApplicationContext();

            final IConfigManager manager = app.getConfigManager();
            final AppConfig appConfig = (AppConfig) ((DefaultConfigManager) manager).getAppConfig();
            String accountDeletionUrl = appConfig.getAccountDeletionUrl();
            openWebView(accountDeletionUrl);
        }
    }

    /**
     * The URL reaches WebViewActivity only through the "web_url_param" extra and is passed on as
     * given, including null.
     */
    private void openWebView(String url){
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("web_url_param", url);
        mContext.startActivity(intent);
    }

    /**
     * The order matters. Progress is shown, users and entitlement values are cleared, and the rows
     * are refreshed, so the screen shows the signed-out state before provider cleanup starts. The
     * Auth0 logout runs asynchronously, so progress is hidden before its callback arrives.
     */
    private void processLogOut(User user) {
        listener.showProgress(true);
        PaywallHelper.getInstance().cleanUsers();

        SharedPreferences preferences = mContext.getSharedPreferences(PREF_ENTITLER, Context.MODE_PRIVATE);
        preferences.edit()
                .putString(PREF_ENTITLER_LEVEL_KEY, EntitlementLevel.UNKNOWN_ENTITLEMENT_LEVEL.getDescription())
                .putString(PREF_ENTITLER_SOURCE_KEY, SubscriptionSourceType.UNKNOWN.getSource())
                .apply();
        refreshSettings();

        // Only sessions recorded as "AUTH0_WEBVIEW" get the web-session logout and the extra
        // subscription cleanup.
        if (user.getSingedInThrough().equals("AUTH0_WEBVIEW")) {
            logOutWithAuth0();
            NavigaHelper.getInstance().removeAdFree();
            try {
                // A missing cached subscription or signature makes this chain throw a
                // NullPointerException, which is caught and printed, so logout still finishes. The
                // DB record is cleared and re-read only when the signature equals this literal,
                // ignoring case.
                if (PaywallHelper.getInstance().getBillingHelper().getCachedSubscription().getSignature().equalsIgnoreCase("NavigaSub")) {
                    DataHelper.cleanupSubscriptionInDB();
                    DataHelper.readSubscriptionFromDB();
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }

        }
        listener.showProgress(false);
    }

    /**
     * With a logged-in user, this shows a confirmation dialog that cannot be cancelled by tapping
     * outside it. "yes" logs out and clears the analytics profile id, and "no" just closes the
     * dialog. Without a user, a click on the sign-in row opens LoginActivity instead.
     */
    private void processLogOutOpenDialog() {
        PaywallHelper paywallHelper = PaywallHelper.getInstance();
        final User user = paywallHelper.getLoggedInUser();

        if (user != null) {
            String nameSuffix = "";
            // The display name is trimmed, so " Reader " gives "Are you sure you want to log out
            // as Reader ?".
            if (!TextUtils.isEmpty(user.getDisplayName())) {
                nameSuffix = " as " + user.getDisplayName().trim();
            }
            final AlertDialog.Builder alretDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialogTheme);
            alretDialogBuilder.setMessage("Are you sure you want to log out" + nameSuffix + " ?");
            alretDialogBuilder.setCancelable(false);
            alretDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    processLogOut(user);
                    if (analyticsUtils != null) {
                        analyticsUtils.clearElriFenProfileId();
                    }
                }
            });
            alretDialogBuilder.setNegativeButton("no", null);

            AlertDialog alertDialog = alretDialogBuilder.create();
            // The button colours are set after show(), because a dialog's buttons are only created
            // once it is built and shown.
            alertDialog.show();
            //logout text color
            int streammLabelColor = ContextCompat.getColor(getContext(), com.evrerel.view.R.color.streamm_label);
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ColorStateList.valueOf(streammLabelColor));

            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                    .setTextColor(ColorStateList.valueOf(streammLabelColor));

            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ColorStateList.valueOf(streammLabelColor));
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    private void logOutWithAuth0(){

        final IConfigManager manager = ((IMainApp) getActivity().getApplication()).getConfigManager();
        // This uses the com.selrator AppConfig type, not the com.dorbeza one imported above, for its Auth0
        // settings. Logout runs only when Auth0 is enabled, and its callbacks only log the result.
        final com.selrator.config.AppConfig appConfig = (com.selrator.config.AppConfig) manager.getAppConfig();
        Auth0Config auth0Config = appConfig.getAuth0();
        if(appConfig.isAuth0()) {
            // The client is built from the configured id and domain, and the configured scheme is
            // used for the return redirect after logout.
            Auth0 auth0 = new Auth0(auth0Config.getClientId(), auth0Config.getDomain());

            WebAuthProvider.logout(auth0)
                    .withScheme(auth0Config.getScheme())
                    .start(getContext(), new Callback<Void, AuthenticationException>() {
                        @Override
                        public void onFailure(final AuthenticationException error) {
                            Log.d("DEBUGG", error.getMessage());
                        }

                        @Override
                        public void onSuccess(final Void payload) {
                            Log.d("DEBUGG", "YES");
                        }
                    });
        }
    }


    // region preferences

    private void toggleOfflineReading(Preference preference) {
        // The cast requires the row under PREF_OFFLINE_READING_SWITCH to be a SwitchPreference.
        final SwitchPreference switchPreference = (SwitchPreference) preference;
        setPrefEnabled(PREF_DOWNLOAD_NOW, switchPreference.isChecked());
        setPrefEnabled(PREF_OFFLINE_READING, switchPreference.isChecked());
    }

    /**
     * Keys whose rows are no longer on screen are ignored.
     */
    private void setPrefEnabled(String key, boolean enabled) {
        final Preference pref = findPreference(key);
        if (pref != null) {
            pref.setEnabled(enabled);
        }
    }
    // endregion

    // region reader settings

    private void syncNow(final Activity activity, Preference preference) {
        // Marks the row as downloading right away, then runs the syncer on the io scheduler. The
        // row's normal state comes back when the sync-status stream emits false. Nothing happens
        // if the activity is finishing or the app context does not implement SyncerProvider.
        if (activity != null && !activity.isFinishing()) {
            final Context context = activity.getApplicationContext();
            if (context instanceof SyncerProvider) {
                updateSyncPreferenceState(context, preference, true);
                Single.fromCallable(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        ((SyncerProvider) context).getSyncer().sync(context, null);
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).subscribe();
            }
        }
    }

    /**
     * While syncing, the whole summary is coloured and the row is disabled. Otherwise the summary
     * shows the last download time, where -1 gives "Last Downloaded: never". The row is re-enabled
     * only when the offline switch exists and is checked; in every other case its enabled state is
     * left as it is.
     */
    private void updateSyncPreferenceState(Context context, Preference preference, boolean isSynching) {
        final Long timeMillis = SyncSettings.getDefaultInstance().getLastDownloadedTime(getActivity());
        // The Long from SyncSettings is unboxed here, so it must be non-null.
        long lastUpdated = timeMillis;
        if (isSynching) {
            final SpannableString ss = new SpannableString("Download in progress");
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.preference_download_highlight)),
                    0, ss.length(), 0);
            preference.setSummary(ss);
            preference.setEnabled(false);
        } else {
            // The formatter accepts the boxed millisecond value directly, because
            // DateFormat.format(Object) treats a Number as epoch milliseconds.
            preference.setSummary(
                    lastUpdated != -1 ? "Last Downloaded: " + LAST_DOWNLOADED_TIME_FORMAT.format(timeMillis) : "Last Downloaded: never");
            final Preference offlineSettingPref = findPreference(PREF_OFFLINE_READING_SWITCH);
            if (offlineSettingPref != null && ((SwitchPreference) offlineSettingPref).isChecked()) {
                preference.setEnabled(true);
            }
        }
    }

    /**
     * Returns null when the activity is missing or finishing, when the app context does not
     * implement UserPreferencesObserver, or when it offers no stream.
     */
    private Subscription subscribeToSyncRunningStatus(Activity activity, final Preference preference) {
        Subscription subscription = null;
        if (activity != null && !activity.isFinishing()) {
            final Context context = activity.getApplicationContext();
            if (context instanceof UserPreferencesObserver) {
                final Observable<Boolean> observable = ((UserPreferencesObserver) context).isSyncInProgress();
                if (observable != null) {
                    // Values are observed on the main thread so the handler can change the
                    // preference directly.
                    subscription = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isSynching) {
                            // Events that arrive after the fragment has lost its activity, or
                            // while that activity is finishing, are dropped.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                if (isSynching) {
                                    updateSyncPreferenceState(context, preference, true);
                                } else {
                                    updateSyncPreferenceState(context, preference, false);
                                }
                            }
                        }
                    });
                }
            }
        }
        return subscription;
    }

    // endregion

    public interface FragmentInteraction {
        /**
         * Callbacks the host activity provides. This class calls buySubscription,
         * openOfflinePreferencesScreen and showProgress; it never calls showMessage.
         */
        public void buySubscription(String type);
        public void openOfflinePreferencesScreen();
        public void showProgress(boolean show);
        public void showMessage(String message);
    }
}

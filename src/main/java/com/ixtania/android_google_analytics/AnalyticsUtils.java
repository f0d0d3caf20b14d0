package com.ixtania.android_google_analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtania.android_google_analytics.common.ICustom_Dimensions;
import com.ixtania.android_google_analytics.common.MNG_CD;
import com.ixtania.android_google_analytics.common.Tribune_CD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fans each tracked action out to Firebase and Galrerel, and passes ElriFen calls straight
 * through. GAAnalytics.init must run before construction, because the custom dimension set and the
 * hostname come from its static fields.
 */
public class AnalyticsUtils {

    private final String TAG = AnalyticsUtils.class.getSimpleName();
    private final String ENTITLER_PREFS = "EntitlerPrefs";
    public static final String USER_AUTH_STATE = "user_auth_state";
    public static final String ANONYMOUS_AUTH0ID_PREFIX = "anonymous_";

    private ICustom_Dimensions cd;

    private FirebaseAnalytics mFirebaseAnalytics;
    private GalrerelAnalytics galrerelAnalytics;
    private ElriFenAnalytics elriFenAnalytics;
    private ElriFenUtils elriFenUtils;

    private Context context;

    public static final String GA_ANDROID_PLATFORM = "Android";
    public static final String GA_NEWSPAPER_CONTENT_SOURCE = "article pv";
    public static final String GA_NEWSPAPER_PAGE_TYPE = "e-edition";


    private static final String GA_EVENT_NAV_TAP = "NavTap";
    private static final String GA_EVENT_PAYWALL_ENCOUNTERED = "Paywall";

    // Games
    public static final String GA_EVENT_TRENDING_GAMES_TAPPED = "TrendingGamesTap";
    public static final String GA_EVENT_CROSSWORD_TAPPED = "CrosswordTap";
    public static final String GA_EVENT_SECTION_CROSSWORD = "Crossword";
    public static final String GA_EVENT_GAME_TAPPED = "Tap";
    public static final String GA_EVENT_CATEGORY_GAMES = "Games";
    //
    private static final String GA_EVENT_SUCCESSFUL_PURCHASE = "SubscriptionSuccess";
    private static final String GA_EVENT_IN_APP_PURCHASE = "In_App_Purchase";

    // EEdition
    private static final String GA_EVENT_E_EDITION_TAPPED = "eEditionTap";
    private static final String GA_EVENT_E_EDITION = "eEdition";

    // Search events
    public static final String GA_EVENT_SEARCH_VIEW_TAPPED = "SearchTap";
    public static final String GA_EVENT_SEARCH_TERM = "SearchResultTap";
    public static final String GA_EVENT_SEARCH = "Search";

    // screen view events
    private static final String GA_HOME_SCREEN = "HomeView";
    private static final String GA_SECTION_SCREEN = "SectionFrontView";
    private static final String GA_ARTICLE_SCREEN = "ArticleView";

    private static final String[] HOME_SECTION_NAMES = new String[] { "top stories", "homepage" };

    // Default params
    private static final String GA_EVENT_NAME_CONTENT_TITLE = "Content_Title";
    private static final String GA_EVENT_NAME_URL = "URL";
    private static final String GA_EVENT_URL_SLUG = "Slug";
    private static final String GA_EVENT_NAME_HOSTNAME = "Hostname";
    private static final String GA_EVENT_NAME_DATELINE = "Dateline";
    private static final String GA_EVENT_NAME_PAGE_NUMBER = "Page_Number";
    private static final String GA_EVENT_NAME_BYLINE = "Byline";
    private static final String GA_EVENT_NAME_CONTENT_SOURCE = "Content_Source";
    private static final String GA_EVENT_NAME_PAGE_TYPE = "Page_Type";
    private static final String GA_EVENT_NAME_PLATFORM = "Platform";
    private static final String GA_EVENT_NAME_PUBLISHER_DOMAIN = "Publisher_Domain";
    private static final String GA_EVENT_NAME_PUBLISHER_PRODUCT = "Publisher_Product";
    private static final String GA_EVENT_NAME_PUBLISHER_DATELINE = "Dateline";
    private static final String AUTH0_ID = "auth0_id";
    private static final String GA_EVENT_NAME_DIGITAL_PUBLISHER = "Digital_Publisher";
    private static final String GA_EVENT_NAME_SECTION = "Section";

    private static final String GA_EVENT_BOTTOM_NAV_TOP_NEWS = "TopNewsNavTap";
    private static final String BOTTOM_NAV_TOP_NEWS = "Top News";
    private static final String GA_EVENT_BOTTOM_NAV_SECTIONS = "SectionsNavTap";
    private static final String BOTTOM_NAV_SECTIONS = "Sections";
    private static final String GA_EVENT_BOTTOM_NAV_YOUR_NEWS = "YourNewsNavTap";
    private static final String BOTTOM_NAV_YOUR_NEWS = "Your News";
    private static final String GA_EVENT_BOTTOM_NAV_NEWSPAPER = "eEditionNavTap";
    private static final String BOTTOM_NAV_NEWSPAPER = "Newspaper";
    private static final String GA_EVENT_BOTTOM_NAV_SAVED = "SavedNavTap";
    private static final String BOTTOM_NAV_SAVED = "Saved";
    private static final String GA_EVENT_BOTTOM_NAV_ALERTS = "AlertsNavTap";
    private static final String BOTTOM_NAV_ALERTS = "Alerts";

    private static final String GA_EVENT_METER_STOP = "MeterStop";

    /**
     * Instantiates a new AnalyticsUtils.
     *
     * @param context -> Context
     */
    public AnalyticsUtils(@NonNull Context context) {
        // The context is kept for the life of this object and used later for shared preferences
        // and Galrerel initialization.
        this.context = context;
        // set Custom Dimensions instance based on GA Config
        if (GAAnalytics.GA_TYPE.equals("mng")) {
            this.cd = new MNG_CD();
        } else { // default to Tribune
            this.cd = new Tribune_CD();
        }
        // Create analytics instances
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.galrerelAnalytics = new GalrerelAnalytics();
        this.elriFenAnalytics = new ElriFenAnalytics();
        this.elriFenUtils = new ElriFenUtils();
    }

    /**
     * trackArticleView -> event for tracking an Article Screen View
     *
     * @param title -> String
     * @param url -> String
     * @param slug -> String
     * @param byline -> String
     * @param dateline -> String
     * @param auth0Id -> String
     */
    public void trackArticleView(String title, String url, String slug, String byline, String dateline, String auth0Id) {

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, GA_ARTICLE_SCREEN);
        params.putString(GA_EVENT_NAME_CONTENT_TITLE, title);
        params.putString(GA_EVENT_NAME_URL, url);
        params.putString(GA_EVENT_URL_SLUG, slug);
        params.putString(GA_EVENT_NAME_HOSTNAME, GAAnalytics.GA_SITE_CD);
        params.putString(GA_EVENT_NAME_BYLINE, byline);
        params.putString(GA_EVENT_NAME_DATELINE, dateline);
        // Null arguments are stored as null values, since nothing here rejects them.
        params.putString(AUTH0_ID, auth0Id);

        // Firebase gets the full parameter set. Galrerel gets only the screen name, plus the URL as
        // a new page.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        galrerelAnalytics.trackScreen(GA_ARTICLE_SCREEN);
        galrerelAnalytics.trackNewPage(url);
    }

    /**
     * trackEeditionArticleView -> event for tracking an e-edition Article Screen View
     *
     * @param platform -> String
     * @param publisherDate -> String
     * @param digitalPublisher -> String
     * @param section -> String
     * @param contentSource -> String
     * @param pageType -> String
     * @param pageNumber -> String
     * @param byline -> String
     * @param headline -> String
     */
    public void trackEeditionArticleView(String platform,
                                         String publisherDate,
                                         String digitalPublisher,
                                         String section,
                                         String contentSource,
                                         String pageType,
                                         String pageNumber,
                                         String byline,
                                         String headline) {


        // Example: GA_SITE_CD "example" gives "example.com". An unset GA_SITE_CD gives "null.com"
        // through string concatenation.
        String publisherDomain = GAAnalytics.GA_SITE_CD + ".com";

        Bundle eventProperties = new Bundle();
        eventProperties.putString(FirebaseAnalytics.Param.SCREEN_NAME, GA_ARTICLE_SCREEN);
        eventProperties.putString(GA_EVENT_NAME_PLATFORM, platform);
        eventProperties.putString(GA_EVENT_NAME_PUBLISHER_DOMAIN, publisherDomain);
        eventProperties.putString(GA_EVENT_NAME_PUBLISHER_PRODUCT, publisherDomain);
        // This key is "Dateline", the same key as GA_EVENT_NAME_DATELINE, so both view events
        // report the date under one name.
        eventProperties.putString(GA_EVENT_NAME_PUBLISHER_DATELINE, publisherDate);
        eventProperties.putString(GA_EVENT_NAME_DIGITAL_PUBLISHER, digitalPublisher);
        eventProperties.putString(GA_EVENT_NAME_SECTION, section);
        eventProperties.putString(GA_EVENT_NAME_CONTENT_SOURCE, contentSource);
        eventProperties.putString(GA_EVENT_NAME_PAGE_TYPE, pageType);
        eventProperties.putString(GA_EVENT_NAME_PAGE_NUMBER, pageNumber);
        eventProperties.putString(GA_EVENT_NAME_BYLINE, byline);
        eventProperties.putString(GA_EVENT_NAME_CONTENT_TITLE, headline);

        // Only Firebase receives this view, and Galrerel is not told about e-edition pages.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, eventProperties);
    }

    /**
     * stopCompassPageTracking
     */
    public void stopCompassPageTracking() {
        galrerelAnalytics.stopTracking();
    }

    /**
     * trackEventPawallView
     */
    public void trackEventPawallView() {
        // sendEvent takes the category first and the action second, so Firebase logs an event
        // named "Paywall" with event_category "MeterStop". sendEvent already reports the action to
        // Galrerel, so the next line adds a second conversion with the same name. Removing either
        // line changes Galrerel counts.
        sendEvent(GA_EVENT_METER_STOP, GA_EVENT_PAYWALL_ENCOUNTERED);
        galrerelAnalytics.trackConversion(GA_EVENT_PAYWALL_ENCOUNTERED);
    }

    /**
     * trackEventSubscriptionSuccess
     */
    public void trackEventSubscriptionSuccess() {
        // Logs "SubscriptionSuccess" under category "In_App_Purchase". As with the paywall event,
        // Galrerel receives this conversion twice.
        sendEvent(GA_EVENT_IN_APP_PURCHASE, GA_EVENT_SUCCESSFUL_PURCHASE);
        galrerelAnalytics.trackConversion(GA_EVENT_SUCCESSFUL_PURCHASE);
    }

    /**
     * trackEventBottomNav -> event for tracking button taps on the bottom navigation view
     *
     * @param tabName -> String
     */
    public void trackEventBottomNav(String tabName) {

        String event_name = null;

        // Matching is exact and case-sensitive on the visible tab labels. A null tabName throws
        // NullPointerException. An unknown label leaves event_name null, and nothing is sent.
        switch(tabName){
            case BOTTOM_NAV_TOP_NEWS:
                event_name = GA_EVENT_BOTTOM_NAV_TOP_NEWS;
                break;
            case BOTTOM_NAV_SECTIONS:
                event_name = GA_EVENT_BOTTOM_NAV_SECTIONS;
                break;
            case BOTTOM_NAV_YOUR_NEWS:
                event_name = GA_EVENT_BOTTOM_NAV_YOUR_NEWS;
                break;
            case BOTTOM_NAV_NEWSPAPER:
                event_name = GA_EVENT_BOTTOM_NAV_NEWSPAPER;
                break;
            case BOTTOM_NAV_SAVED:
                event_name = GA_EVENT_BOTTOM_NAV_SAVED;
                break;
            case BOTTOM_NAV_ALERTS:
                event_name = GA_EVENT_BOTTOM_NAV_ALERTS;
                break;
            case GA_EVENT_CATEGORY_GAMES:
                event_name = "GamesNavTap";
                break;

        }

        // The tab event name reaches Galrerel twice, once inside sendEvent and once on the next
        // line.
        if(event_name != null) {
            sendEvent(GA_EVENT_NAV_TAP, event_name);
            galrerelAnalytics.trackConversion(event_name);
        }
    }

    /**
     * trackGamesTrendingTap -> event for tracking trending games taps
     *
     * @param articles -> List<Object>
     * @param category -> String
     */
    public void trackGamesTrendingTap(List<Object> articles, String category) {
        try {
            // The list contents and the category value are never sent. They only decide whether a
            // tap is logged, which happens when either one is non-empty. Exceptions are logged so
            // that analytics never breaks the caller.
            if ((articles != null && !articles.isEmpty())
                    || (category != null && !category.isBlank())) {
                // Goes through sendEvent, giving Firebase event "TrendingGamesTap" under "Games"
                // plus one Galrerel conversion.
                trackOnClickEvent(AnalyticsUtils.GA_EVENT_CATEGORY_GAMES, AnalyticsUtils.GA_EVENT_TRENDING_GAMES_TAPPED);
            }
        } catch (Exception e) {
            Log.e(TAG, "trackGamesTrendingTapException", e);
        }
    }

    /**
     * trackEedition -> event for tracking e-edition taps
     */
    public void trackEedition() {
        // Logs "eEdition" under category "eEditionTap". Galrerel again gets the conversion twice.
        sendEvent(GA_EVENT_E_EDITION_TAPPED, GA_EVENT_E_EDITION);
        galrerelAnalytics.trackConversion(GA_EVENT_E_EDITION);
    }

    /**
     * trackGameTapped -> event for tracking game taps
     *
     * @param gameName -> String
     */
    public void trackGameTapped(String gameName) {
        // Firebase event names may not contain spaces, so they are removed here. Example: "Word
        // Search" becomes "Word SearchTap" and then "WordSearchTap". A null gameName gives
        // "nullTap".
        sendEvent(AnalyticsUtils.GA_EVENT_CATEGORY_GAMES,
                (gameName + AnalyticsUtils.GA_EVENT_GAME_TAPPED).trim().replace(" ", ""));
    }

    /**
     * sendEvent -> event for reusable event push fn
     *
     * @param category -> String
     * @param action -> String
     */
    private void sendEvent(String category, String action) {
        // The action becomes the Firebase event name, and the category travels as the
        // "event_category" parameter. Every call also records a Galrerel conversion named after the
        // action.
        Bundle bundle = new Bundle();
        bundle.putString("event_category", category);
        mFirebaseAnalytics.logEvent(action, bundle);
        galrerelAnalytics.trackConversion(action);
    }

    /**
     * trackSearchTerm -> event for tracking search
     *
     * @param tag -> String
     */
    public void trackSearchTerm(String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", GA_EVENT_SEARCH);
        bundle.putString("action","SearchResultTap");
        // A null tag throws NullPointerException, and nothing catches it. Lowercasing uses the
        // default locale. Unlike sendEvent, nothing goes to Galrerel.
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM,tag.toLowerCase());
        mFirebaseAnalytics.logEvent(GA_EVENT_SEARCH_TERM, bundle);
    }

    /**
     * trackSectionView -> event for tracking section Screen Views
     * specifically for the category screen and homepage
     *
     * @param categoryName -> String
     */
    public void trackSectionView(String categoryName, String auth0Id) {

        Bundle eventProperties = new Bundle();

        // A null categoryName throws NullPointerException inside isHomepage.
        if (isHomepage(categoryName)) {
            eventProperties.putString(FirebaseAnalytics.Param.SCREEN_NAME, GA_HOME_SCREEN);
            galrerelAnalytics.trackScreen(GA_HOME_SCREEN);
        } else {
            eventProperties.putString(FirebaseAnalytics.Param.SCREEN_NAME, GA_SECTION_SCREEN);
            galrerelAnalytics.trackScreen(GA_SECTION_SCREEN);
        }
        eventProperties.putString(GA_EVENT_NAME_CONTENT_TITLE, categoryName);
        eventProperties.putString(GA_EVENT_NAME_HOSTNAME, GAAnalytics.GA_SITE_CD);
        eventProperties.putString(AUTH0_ID, auth0Id);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, eventProperties);
    }

    /**
     * Only keys listed in the switch are forwarded, and any other key is dropped without notice. A
     * null key throws inside the switch, where it is caught and logged.
     */
    private void setUserProperty(String key, String value) {
        try {
            switch (key) {
                // If we ever expose more user properties we can add them to this switch statement
                case USER_AUTH_STATE:
                    mFirebaseAnalytics.setUserProperty(key, value);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "setUserPropertyException: : ", e);
        }
    }


    /**
     * setAuthStateUserProperty -> used to tag a user with a user_auth_state property
     *
     */
    public void setAuthStateUserProperty() {
        try {
            // Populate the GA user_auth_state
            String userState = context.getSharedPreferences(ENTITLER_PREFS, Context.MODE_PRIVATE)
                    .getString("userState", "unknown");
            setUserProperty(USER_AUTH_STATE, userState);
        } catch (Exception e) {
            Log.e(TAG, "setAuth0UserPropertyException: ", e);
        }
    }

    /**
     * trackSection -> event for reusable push event
     *
     * @param sectionName -> String
     * @param trackerId -> String
     */
    public void trackSection(String sectionName, String trackerId) {
        // sectionName serves as both the Firebase event_category and the Galrerel screen name.
        // trackerId becomes the Firebase event name and a Galrerel conversion.
        sendEvent(sectionName, trackerId);
        galrerelAnalytics.trackScreen(sectionName);
    }

    public void trackOnClickEvent(String item_category, String item_name) {
        sendEvent(item_category, item_name);
    }

    /**
     * isHomepage -> internal method for checking if the current view being visited is the homepage
     *
     * @param categoryName -> String
     */
    private static final Boolean isHomepage(String categoryName) {
        // The comparison ignores case but does not trim, so "Homepage" matches and " homepage"
        // does not.
        if (ArrayUtils.contains(HOME_SECTION_NAMES, categoryName.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * initGalrerelTracking -> initializes galrerel tracking
     *
     */
    public void initGalrerelTracking() {
        this.galrerelAnalytics.initializeGalrerelTracking(this.context);
    }

    /**
     * setGalrerelConsent
     *
     * @param userConsent -> Boolean
     */
    public void setGalrerelConsent(@NonNull final Boolean userConsent) {
        galrerelAnalytics.setConsent(userConsent);
    }

    /**
     * setGalrerelSiteUserId
     *
     * @param siteUserId -> String
     */
    public void setGalrerelSiteUserId(@Nullable final String siteUserId) {
        galrerelAnalytics.setSiteUserId(siteUserId);
    }

    /**
     * setGalrerelUserType
     *
     * @param userType -> UserTypeEnum
     */
    public void setGalrerelUserType(@NonNull final GalrerelAnalytics.UserTypeEnum userType) {
        galrerelAnalytics.setUserType(userType);
    }

    /**
     * sendElriFenPageViewEvent -> event for tracking page views via ElriFen
     *
     * @param title -> String
     * @param activity -> Activity
     *
     * @param articleProperties -> Map<String, Object>
     */
    public void sendElriFenPageViewEvent(@NonNull final String title,
                                           @NonNull final Activity activity,
                                           @Nullable final Map<String, Object> articleProperties) {
        elriFenAnalytics.sendElriFenPageViewEvent(title, activity, articleProperties);
    }

    /**
     * updateElriFenProfile -> Update the ElriFen Profile
     */
    public void updateElriFenProfile() {
        elriFenAnalytics.updateElriFenProfile();
    }

    /**
     * setElriFenProfileProperties -> Update ElriFen Profile Properties with User Email and Auth0Id
     *
     * @param email -> String
     * @param auth0Id -> String
     */
    public void setElriFenProfileProperties(String email, String auth0Id) {
        // Only non-null values are added. When both are null, an empty map is still passed on.
        Map<String, Object> properties = new HashMap<>();

        if (email != null) {
            properties.put(elriFenUtils.getElriFenEmailPropertyId(), email);
        }

        if (auth0Id != null) {
            properties.put(elriFenUtils.getElriFenAuth0IdProperty(), auth0Id);
        }

        elriFenAnalytics.setElriFenProfileProperties(properties);
    }

    /**
     * clearElriFenProfileId -> Clears the ElriFen profile id
     */
    public void clearElriFenProfileId() {
        elriFenAnalytics.clearElriFenProfileId();
    }

}

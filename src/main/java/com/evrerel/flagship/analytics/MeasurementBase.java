/*
 * Builds analytics payloads as MeasurementMap objects of evar and prop values and hands them to
 * every registered TrackingManager. A typical track method gets a map from getNewMap, fills it
 * through the setters, and calls trackEvent. trackEvent adds orientation and app version, sends
 * screen events as states and other events as actions, then clears path-to-view in the default
 * map. Several setters also write into the map from getDefaultMap, and static fields carry the
 * previous page, section, slug and a push flag across calls and instances. sTrackingDataProvider
 * and sTranslator must be assigned before any track method that reads them.
 */
package com.evrerel.flagship.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.TrackingInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply getNewMap, getDefaultMap, the content-type, page and hierarchy setters, and
 * the vendor-specific track methods; the concrete helpers below depend on those implementations.
 */
public abstract class MeasurementBase {
    private static final String TAG = "MeasurementBase";

    public static final String OPEN_BULLETS = "bullets";

    public static final String OPEN_HEADLINE = "main headline";

    public static final String OPEN_HEADLINE_FROM_YOUR_NEWS = "your news headline";

    public static final String OPEN_HEADLINE_FROM_ALERTS = "alerts headline";

    public static final String OPEN_HEADLINE_FROM_SAVED_SCREEN = "saved headline";

    public static final String FOLLOW_FROM_ARTICLE = "article";
    public static final String FOLLOW_FROM_SECTION_FRONT = "home-front";
    public static final String FOLLOW_FROM_ON_BOARDING = "onboarding";
    public static final String FOLLOW_FROM_TOPIC_LIST = "your-news-topics";

    /**
     * SAVED_FROM_SECTION_FRONT is also reused by the alerts tracking below, as the content type
     * "front" and, with "button" appended, as the path-to-view value "frontbutton".
     */
    public static final String SAVED_FROM_ARTICLE = "article";
    public static final String SAVED_FROM_SECTION_FRONT = "front";

    protected static String ssorid;

    public final String PAGE_SEARCH = "search";
    protected static final String PAGE_MAIN = "main";
    protected static final String PAGE_TOP_STORIES = "top-stories";
    protected static final String PAGE_FRONT = "front";
    public final String PAGE_COMICS = "comics";
    /**
     * Composes to "front - epaper/"; if this is passed to setPageName, the slash is stripped and
     * the page name becomes "front - epaper".
     */
    public final String PAGE_PDFPREVIEW = PAGE_FRONT + " - epaper/";
    public final String PAGE_PDFFULL = "epaper - ";
    /**
     * PAGE_FRONT_PREFIX + ALERTS yields "front - alerts", the exact string that
     * trackWithTrackingInfo_ and trackTapBackToAlerts compare, ignoring case, against
     * prevPageName.
     */
    public final String PAGE_FRONT_PREFIX = PAGE_FRONT + " - ";
    /**
     * Unlike the prefix above, this has no spaces around the dash: "front-settings".
     */
    protected static final String PAGE_SETTINGS = PAGE_FRONT + "-settings";
    protected static final String PAGE_GALLERY = "gallery";
    /**
     * "front - top-stories", the fallback page name used by setPageName for null or "wp -
     * homepage" input and by trackEvent when the map has no page name.
     */
    protected static final String PAGE_FRONT_TOP_STORIES = PAGE_FRONT + " - " + PAGE_TOP_STORIES;
    /**
     * Formatted with a three-digit, zero-padded index in trackGalleryImage, so index 7 becomes
     * "gallery-image-007".
     */
    protected static final String GALLERY_IMAGE_PREFIX = "gallery-image";
    protected static final String PAGE_PRIVACY_POLICY = "privacypolicy";
    protected static final String PAGE_TERMS_OF_USE = "termsofuse";
    protected static final String PAGE_APP_REVIEW = "appreview";
    protected static final String PAGE_CONTACTUS = "contactus";
    protected static final String PAGE_HELPCENTER = "helpcenter";
    protected static final String PAGE_FAQ = "faq";
    public final String PAGE_SECTION_NAME = "Top News";
    public final String PAGE_SECTION_HOMEPAGE = "Homepage";
    public final String CONTENT_TYPE_MAIN = "today's paper";
    public final String CONTENT_TYPE_BLOG = "blog";
    public final String CONTENT_TYPE_ARTICLE = "article";
    public final String CONTENT_TYPE_GALLERY = "gallery";
    public final String CONTENT_TYPE_COMICS = "comics";
    /**
     * Interface values for setInterface; "digital" is also what trackWithTrackingInfo_ uses when
     * TrackingInfo reports no interface type.
     */
    public final String INTERFACE_TYPE_PRINT = "epaper";
    public final String INTERFACE_TYPE_DIGITAL = "digital";
    public final String PATH_TO_VIEW_SWIPE = "swipe";
    public final String PATH_TO_VIEW_SECTION_FRONT = "front-section";
    public final String PATH_TO_VIEW_SECTION_FRONT_LIST = "front-section list";
    public final String PATH_TO_VIEW_PUSH_NOTIFICATION = "push";
    public final String PATH_TO_VIEW_PUSH_BREAKING = "banner_breaking-news";
    public final String PATH_TO_VIEW_FRONT = "front";
    public final String PATH_TO_VIEW_BACK = "back";
    public final String PATH_TO_VIEW_MENU = "menu";
    public final String PATH_TO_VIEW_APP_OPEN = "app-open";
    public final String RATING_PROMPT_INLINE = "prompt: in-line rating";
    public final String RATING_PROMPT_INLINE_NO = "answer: in-line rating - not quite";
    public final String RATING_PROMPT_INLINE_YES = "answer: in-line rating - yes";
    public final String RATING_PROMPT_FEEDBACK = "prompt: feedback";
    public final String RATING_PROMPT_FEEDBACK_NO = "answer: feedback - no thanks";
    public final String RATING_PROMPT_FEEDBACK_YES = "answer: feedback -sure";
    public final String RATING_PROMPT_APP_STORE = "prompt: app store rating";
    public final String RATING_PROMPT_APP_STORE_NO = "answer: app store rating - no thanks";
    public final String RATING_PROMPT_APP_STORE_YES = "answer: app store rating - sure";
    public final String PAGE_VIEW_ARTICLE = "articlePage";
    public final String BANNER_TYPE = "adsDisplay";
    public final String PAGE_ALERT_SETTINGS = "alerts settings";
    /**
     * Used three ways: as a channel, as a path-to-view value, and as the suffix of the alerts page
     * name "front - alerts".
     */
    public final String ALERTS = "alerts";
    public final String LIVE_VIDEO_BANNER = "live-video";
    public final String BREAKING_NEWS_BANNER = "breaking-news";
    public final String TRACKING_ID = "tid=a_classic-android";

    /**
     * Per instance rather than static; setSite keeps the last non-null value here, so a later call
     * with null re-sends it. It starts as the empty string.
     */
    public String site = "";

    protected static final String CONTENT_TYPE_PDF = "pdf";

    /**
     * The previous page and section names are static, so every instance shares them. setPageName
     * and setSectionName replace them only when the new value differs, and emit the old value as
     * the previous-page or previous-section prop at that moment.
     */
    protected static String prevPageName;
    protected static String prevSectionName;

    /**
     * appVersion is read by trackEvent and trackPrint and written into every map they send, so it
     * must be assigned before those calls; otherwise null is passed to setAppVersion.
     */
    protected static String appVersion;
    protected static String androidVersion;
    protected static String userAgent;
    protected static String deviceModel;
    protected static String deviceOrientation;
    protected static String payWallArticle;
    protected static String zipCode;
    protected static String accessLevel;
    protected static String connectionType;
    /**
     * Shared by setPrevSlug, setPreviousSlug and setSlug to remember the last slug seen across
     * calls.
     */
    protected static String prevSlugName;
    protected static String prevContentType;
    protected static String articleCmsId;
    /**
     * When true, trackEvents, trackAppState and trackState log every key and value of the outgoing
     * map at debug level before dispatch.
     */
    protected static boolean isDebug;
    protected static String anonymousUserID;
    /**
     * One-shot flag: enablePushOrigination sets it, and the next trackWithTrackingInfo_ consumes
     * it by tagging that one map with the push path-to-view and resetting it to false.
     */
    protected static boolean isPushOriginated;
    protected static String pageDirectory;
    protected static MeasurementMap defaultMap;

    /**
     * Every dispatch loop iterates this static list in insertion order; while it is empty, maps
     * are still built but trackAction and trackState reach no one.
     */
    protected static List<TrackingManager> sManagers = new ArrayList<TrackingManager>();
    /**
     * Dereferenced without null checks by trackEvent, setMeterCount, setLoginSubscriptionStatus,
     * setUserName, setNightModeStatus, trackPrint and trackInlineRating, so it must be assigned
     * before any of them runs.
     */
    protected static TrackingDataProvider sTrackingDataProvider;
    /**
     * getEventScreen takes an Events ordinal and returns the Events that the settings, alerts,
     * paywall and login screen trackers pass on to trackEvent.
     */
    protected static Translator sTranslator;
    /**
     * Static set shared by all instances; playVideo empties it at the start of each playback.
     */
    protected static final EnumSet<Events> eventsSent = EnumSet.noneOf(Events.class);
    protected static boolean subscriptionStatus;
    protected static boolean signInStatus;

    /**
     * @return the default map
     */
    public abstract MeasurementMap getDefaultMap();

    /**
     * Called at the start of every track method here to obtain the map that the method fills and
     * sends.
     */
    protected abstract MeasurementMap getNewMap();

    /**
     * Detect the software version running on the device.
     *
     * @return A string
     */
    public static String detectAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Detect the application version.
     *
     * @param context
     * @return A string
     */
    public static String detectAppVersion(Context context) {
        String version;
        // If the package lookup or any other step throws, the message is logged and "unknown" is
        // returned in place of the version name, so failures here don't reach the caller.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            Log.e(TAG, "Cannot read app version. " + e.getMessage());
            version = "unknown";
        }
        return version;
    }

    /**
     * Detect the type of data connection the device is using.
     *
     * @param context
     * @return A string
     */
    public static String detectConnectionType(Context context) {
        String connectionType;
        // The connectivity service is taken from the application context, so the lookup does not
        // depend on the lifetime of the context passed in.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection is up, which is reported as "offline" rather
        // than "unknown".
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Only mobile and Wi-Fi types get their own labels; any other network type, such as
            // Ethernet, is reported as "unknown".
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    connectionType = "cellular";
                    break;

                case ConnectivityManager.TYPE_WIFI:
                    connectionType = "wifi";
                    break;

                default:
                    connectionType = "unknown";
                    break;
            }
        } else {
            connectionType = "offline";
        }
        return connectionType;
    }

    /**
     * Use Resources.getSystem.getDisplayMetrics to detect the displays width x height.
     *
     * @return A string
     */
    protected static String detectScreenSize() {
        // Uses the system-wide display metrics in pixels rather than an activity's window, for
        // example "1080x1920".
        return String.valueOf(Resources.getSystem().getDisplayMetrics().widthPixels) + "x" +
                String.valueOf(Resources.getSystem().getDisplayMetrics().heightPixels);
    }

    /**
     * Use WebSettings to get the default user agent. If that Android method fails then use
     * Systems.getProperty to detect the user agent.
     *
     * @param context
     * @return A string
     */
    protected static String detectUserAgent(Context context) {
        try {
            // getDefaultUserAgent can throw where WebView is not available; the fallback is the
            // JVM's http.agent property, or the empty string if that is unset.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent", "");
        }
    }

    /**
     * Use Activity.getResources().getConfiguration().orientation to detect if the activity is in
     * Configuration.ORIENTATION_LANDSCAPE or Configuration.ORIENTATION_PORTRAIT.
     *
     * @param context
     * @return A string
     */
    protected static String detectOrientation(Context context) {
        String orientation = "unknown";
        // Any orientation other than landscape or portrait, such as ORIENTATION_UNDEFINED, leaves
        // the initial "unknown".
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = "landscape";
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                orientation = "portrait";
                break;
        }
        return orientation;
    }

    /**
     * Returns the cached static value, which is null until something assigns userAgent.
     */
    public static String getUserAgent() {
        return userAgent;
    }

    public String getVisitorIdFromPrefs(Context context) {
        return Utils.getVisitorId(context);
    }

    /**
     * Like most setters here, this writes the same value under both the evar key and the prop key
     * for the same field.
     */
    public void setAndroidVersion(MeasurementMap map, String androidVersion) {
        map.setEvar(Evars.ANDROID_VERSION.getVariable(), androidVersion);
        map.setProp(Props.ANDROID_VERSION.getVariable(), androidVersion);
    }

    public void setAppVersion(MeasurementMap map, String appVersion) {
        map.setProp(Props.APP_VERSION_NUMBER.getVariable(), appVersion);
        map.setEvar(Evars.APP_VERSION_NUMBER.getVariable(), appVersion);
    }

    public void setBirthYear(MeasurementMap map, String birthYear) {
        map.setProp(Props.BIRTH_YEAR.getVariable(), birthYear);
    }

    public void setBlogName(MeasurementMap map, String blogName) {
        map.setEvar(Evars.BLOG_NAME.getVariable(), blogName);
        map.setProp(Props.BLOG_NAME.getVariable(), blogName);

    }

    public void setComicsSubsection(MeasurementMap map, String subSection) {
        map.setEvar(Evars.COMICS_CONTENT_SUBSECTION.getVariable(), subSection);
    }

    public void setConnectionType(MeasurementMap map, String connectionType) {
        map.setProp(Props.CONNECTION_TYPE.getVariable(), connectionType);
    }

    public void setContentAuthor(MeasurementMap map, String author) {
        map.setEvar(Evars.CONTENT_AUTHOR.getVariable(), author);
        map.setProp(Props.CONTENT_AUTHOR.getVariable(), author);
    }


    public abstract void setContentType(MeasurementMap map, String contentType);

    public void setInterface(MeasurementMap map, String interfaceType) {
        map.setProp(Props.CONTENT_INTERFACE.getVariable(), interfaceType);
        map.setEvar(Evars.CONTENT_INTERFACE.getVariable(), interfaceType);
    }

    public void setDefaultInterface(MeasurementMap map) {
        setInterface(map, INTERFACE_TYPE_DIGITAL);
    }

    public void setContentSource(MeasurementMap map, String source) {
        map.setProp(Props.CONTENT_SOURCE.getVariable(), source);
        map.setEvar(Evars.CONTENT_SOURCE.getVariable(), source);
    }

    public void setCountry(MeasurementMap map, String country) {
        map.setProp(Props.COUNTRY.getVariable(), country);
    }

    public void setDetailedType(MeasurementMap map, String detailedType) {
        map.setProp(Props.USER_DETAILED_TYPE.getVariable(), detailedType);
    }

    public void setExternalLink(MeasurementMap map, String externalLink) {
        map.setEvar(Evars.EXTERNAL_LINK.getVariable(), externalLink);
    }

    public void setUserName(MeasurementMap map) {
        // Starts as the empty string so a logged-out user overwrites any earlier name in the prop
        // instead of leaving it unset.
        String userName = "";
        if (sTrackingDataProvider.isWpUserLoggedIn()) {
            userName = sTrackingDataProvider.getLoggedInUserId();
        }
        map.setProp(Props.USER_NAME.getVariable(), userName);
    }

    /**
     * Must be set before making any tracking calls
     *
     * @param uuid
     */
    public void setUUID(String uuid) {
        // Writes into the default map rather than an event map, so the device id is kept there
        // across calls instead of riding on a single event.
        MeasurementMap map = getDefaultMap();
        map.setProp(Props.USER_DEVICE_ID.getVariable(), uuid);
        map.setEvar(Evars.USER_DEVICE_ID.getVariable(), uuid);
    }

    public abstract void setLinkOrContentType(MeasurementMap map, String linkOrContentType);

    public abstract void setPageServer(MeasurementMap map, String pageServer);


    public abstract void setContentURL(MeasurementMap map, String contentUrl);

    public abstract void setPageType(MeasurementMap map, String pageType);

    public abstract void setGlobalHier(MeasurementMap map, String globalHier);

    public abstract void setSiteHier(MeasurementMap map, String siteHier);

    public abstract void setScreenSize(MeasurementMap map, String screenSize);

    public abstract void setSignInStatus(MeasurementMap map, String signInStatus);

    public abstract void setSsorId(MeasurementMap map);

    public abstract void setView(MeasurementMap map, String view);

    public void setAnonymoUsuserID(MeasurementMap map, String anonymousUserID) {
        map.setProp(Props.ANONYMOUS_USER_ID.getVariable(), anonymousUserID);
        map.setEvar(Evars.ANONYMOUS_USER_ID.getVariable(), anonymousUserID);
    }


    public void setPushAction(MeasurementMap map, String strAction) {
        map.setEvar(Evars.PUSH_ACTION.getVariable(), strAction);
    }

    public void setPushUrl(MeasurementMap map, String strUrl) {
        map.setEvar(Evars.PUSH_URL.getVariable(), strUrl);
    }

    public void setPushNotificationID(MeasurementMap map, String strNotificationID) {
        map.setEvar(Evars.PUSH_NOTIFICATION_ID.getVariable(), strNotificationID);
    }

    public void setPushHeadline(MeasurementMap map, String strHeadline) {
        map.setEvar(Evars.PUSH_HEADLINE.getVariable(), strHeadline);
    }

    public void setPushKicker(MeasurementMap map, String strKicker) {
        map.setProp(Props.PUSH_KICKER.getVariable(), strKicker);
    }

    public void setSubscribedTopics(MeasurementMap map, String strSubscribedTopics) {
        map.setEvar(Evars.SUBSCRIBED_TOPICS.getVariable(), strSubscribedTopics);
    }

    public void setPushType(MeasurementMap map, String strType) {
        map.setEvar(Evars.PUSH_TYPE.getVariable(), strType);
    }

    public void setAnalyticsId(MeasurementMap map, String strId) {
        map.setProp(Props.ANALYTICS_ID.getVariable(), strId);
    }


    public void setPushTimestamp(MeasurementMap map, String strTimestamp) {
        map.setProp(Props.PUSH_TIMESTAMP.getVariable(), strTimestamp);
    }

    public abstract void setTopSection(MeasurementMap map, String topSection);

    /**
     * Sets the menu item name made by the app navigation.
     *
     * @param strMenuName
     */
    public void setMenuName(MeasurementMap map, String strMenuName) {
        // The name is set on the default map, copied to the event map, then set to null on the
        // default map. The net effect is that only this event carries it, and any value left by
        // setMenuNameInDefaultMap is discarded.
        MeasurementMap defaultMap = getDefaultMap();
        defaultMap.setEvar(Evars.MENU_NAME.getVariable(), strMenuName);
        /* clear immediately */
        map.setEvar(Evars.MENU_NAME.getVariable(), strMenuName);
        defaultMap.setEvar(Evars.MENU_NAME.getVariable(), null);
    }

    public void setMenuNameInDefaultMap(String strMenuName) {
        // The value stays in the default map until setMenuName or trackLiveImageToggle sets the
        // key to null.
        MeasurementMap defaultMap = getDefaultMap();
        defaultMap.setEvar(Evars.MENU_NAME.getVariable(), strMenuName);
    }


    /**
     * Tracks the event with every registered tracking manager.
     *
     * @param map
     * @param event The event being tracked
     */
    public void trackEvents(MeasurementMap map, String event) {
        // Unlike trackEvent, this path adds neither orientation nor app version and does not clear
        // path-to-view in the default map afterwards.
        if (isDebug) {
            StringBuilder builder = new StringBuilder();
            builder.append("trackEvent =>> " + event);
            HashMap<String, Object> hashMap = map.getHashMap();
            Set<String> keySet = hashMap.keySet();
            for (String key : keySet) {
                builder.append("\n " + key + " =>> " + hashMap.get(key));
            }
            builder.append("\n\n");
            android.util.Log.d(TAG, builder.toString());
        }

        // Each manager receives the same map instance and event string, in the order the managers
        // appear in sManagers.
        for (TrackingManager manager : sManagers) {
            manager.trackAction(event, map);
        }
    }

    /**
     * Set the newspaper subscription status.
     *
     * @param status 1=subscribed 0=not-subscribed
     */
    public void setNewspaperSubsriptionStatus(MeasurementMap map, String status) {
        map.setProp(Props.USER_NEWSPAPER_SUBSCRIPTION_STATUS.getVariable(), status);
    }

    /**
     * Set the orientation of the device.  Will be either "portrait" or "landscape"
     *
     * @param map
     * @param device_orientation
     */
    public void setOrientation(MeasurementMap map, String device_orientation) {
        map.setProp(Props.ORIENTATION.getVariable(), device_orientation);
        map.setEvar(Evars.ORIENTATION.getVariable(), device_orientation);
    }

    /**
     * Specifies the format (e.g., image ,gallery) of a given page.
     *
     * @param map
     * @param page_format
     */
    public void setPageFormat(MeasurementMap map, String page_format) {
        map.setProp(Props.PAGE_FORMAT.getVariable(), page_format);
    }

    /**
     * Sets the page name in the context data map.
     *
     * @param map
     * @param strPageName
     */
    public void setPageName(MeasurementMap map, String strPageName) {
        // A null name is treated as the top-stories front, so the PAGE_NAME evar always ends up
        // non-null after this call.
        if (strPageName == null) {
            strPageName = PAGE_FRONT_TOP_STORIES;
        }

        // Every slash anywhere in the name is removed, for example "front - epaper/" becomes
        // "front - epaper".
        strPageName = strPageName.replace("/", "");
        // The legacy homepage name, in any case, is folded into "front - top-stories" after slash
        // stripping.
        if (strPageName.equalsIgnoreCase("wp - homepage")) {
            strPageName = PAGE_FRONT_TOP_STORIES;
        }
        // The previous page is emitted only when the page changes. Viewing A, then B, then B again
        // puts prev "A" on the second map and no PREV_PAGE prop on the third.
        if (!strPageName.equals(prevPageName)) {
            setPreviousPageName(map);
            prevPageName = strPageName;
        }


        // The name goes to the PAGE_NAME evar and prop, to the separate PAGENAME evar, and to
        // PAGENAME in the default map; trackEvent later reads the PAGE_NAME evar to name screen
        // states.
        map.setEvar(Evars.PAGE_NAME.getVariable(), strPageName);
        map.setProp(Props.PAGE_NAME.getVariable(), strPageName);
        map.setEvar(Evars.PAGENAME.getVariable(), strPageName);
        MeasurementMap defaultMap = getDefaultMap();
        defaultMap.setEvar(Evars.PAGENAME.getVariable(), strPageName);
    }

    /**
     * Set the previous section viewed name.
     *
     * @param map
     */
    public void setPreviousSectionName(MeasurementMap map) {
        // Before any section has been recorded, nothing is written, so the first section view
        // carries no previous-section prop.
        if (prevSectionName != null) map.setProp(Props.PREV_SECTION.getVariable(), prevSectionName);
    }

    /**
     * Get the previous section viewed name.
     *
     * @return string
     */
    public String getPreviousSectionName() {
        // Returns the empty string rather than null before any section is recorded; the other
        // previous-value getters follow the same rule.
        if (prevSectionName == null) return "";
        return prevSectionName;
    }

    /**
     * Set the previous page viewed name.
     *
     * @param map
     */
    public void setPreviousPageName(MeasurementMap map) {
        if (prevPageName != null) map.setProp(Props.PREV_PAGE.getVariable(), prevPageName);
    }

    /**
     * Get the previous page viewed name.
     *
     * @return string
     */
    public String getPreviousPageName() {
        if (prevPageName == null) return "";
        return prevPageName;
    }

    /**
     * Specifies the relative position (previous, current and next) of views belonging to a
     * sequenced content, i.e. a gallery or an article.
     *
     * @param map
     * @param strPagination
     */
    public void setPagination(MeasurementMap map, String strPagination) {
        map.setEvar(Evars.PAGINATION.getVariable(), strPagination);
    }


    /**
     * Specify the path that is used to access the current page.
     *
     * @param map
     * @param path_to_view
     */
    public void setPathToView(MeasurementMap map, String path_to_view) {
        map.setEvar(Evars.PATH_TO_VIEW.getVariable(), path_to_view);
        map.setProp(Props.PATH_TO_VIEW.getVariable(), path_to_view);
    }

    /**
     * Specifies the term(s) used to query the site search function
     *
     * @param map
     * @param keywords
     */
    public void setSearchKeywords(MeasurementMap map, String keywords) {
        map.setEvar(Evars.SEARCHED_KEYWORD.getVariable(), keywords);
        map.setProp(Props.SEARCHED_KEYWORD.getVariable(), keywords);
    }

    /**
     * Specify the section of content being tracked.
     *
     * @param map
     * @param site_section
     */
    public void setSiteSection(MeasurementMap map, String site_section) {
        map.setEvar(Evars.SITE_SECTION.getVariable(), site_section);
    }

    /**
     * Specifies the name of the social media network used for social sharing
     *
     * @param map
     * @param social_share
     */
    public void setSocialShare(MeasurementMap map, String social_share) {
        map.setEvar(Evars.SOCIAL_SHARE.getVariable(), social_share);
    }

    /**
     * Set the sub-section for the map
     *
     * @param map
     * @param contentSubsection
     */
    public void setSubsection(MeasurementMap map, String contentSubsection) {
        map.setEvar(Evars.CONTENT_SUBSECTION.getVariable(), contentSubsection);
        map.setProp(Props.CONTENT_SUBSECTION.getVariable(), contentSubsection);
    }

    /**
     * Set the current articles slug and the previous articles slug if available.
     *
     * @param map
     * @param strPrevSlug
     */
    public void setPrevSlug(MeasurementMap map, String strPrevSlug) {
        // The argument is the current slug. When it is non-null and differs from the stored one,
        // the stored slug is first emitted as the PREV_SLUG prop and then replaced.
        if (strPrevSlug != null && !strPrevSlug.equals(prevSlugName)) {
            setPreviousSlug(map);
            prevSlugName = strPrevSlug;
        }

        // These writes happen whatever the comparison result, even for null. The PREV_SLUG evar,
        // the SLUG prop and the default map's PREV_SLUG evar all receive the argument itself,
        // while the PREV_SLUG prop holds the stored earlier slug.
        map.setEvar(Evars.PREV_SLUG.getVariable(), strPrevSlug);
        map.setProp(Props.SLUG.getVariable(), strPrevSlug);
        MeasurementMap defaultMap = getDefaultMap();
        defaultMap.setEvar(Evars.PREV_SLUG.getVariable(), strPrevSlug);
    }

    /**
     * Sets the page title
     *
     * @param map
     * @param pageTitle
     */
    public void setPageTitle(MeasurementMap map, String pageTitle) {
        map.setEvar(Evars.PAGE_TITLE.getVariable(), pageTitle);
        map.setProp(Props.PAGE_TITLE.getVariable(), pageTitle);
        MeasurementMap defaultMap = getDefaultMap();
        defaultMap.setEvar(Evars.PAGE_TITLE.getVariable(), pageTitle);
    }

    /**
     * Uses a static variable to set the previous article
     *
     * @param map
     */
    public void setPreviousSlug(MeasurementMap map) {
        // Writes only when a slug has been stored, so the first article viewed carries no
        // previous-slug prop.
        if (prevSlugName != null) map.setProp(Props.PREV_SLUG.getVariable(), prevSlugName);
    }

    /**
     * Sets the current slug for the article and also stores it as prevSlug.
     *
     * @param map
     * @param strSlug
     */
    public void setSlug(MeasurementMap map, String strSlug) {
        // Stores the slug without emitting a previous value. For example, after setSlug("a"), a
        // setPrevSlug("a") call finds no change and adds no PREV_SLUG prop.
        if (strSlug != null) {
            prevSlugName = strSlug;
            map.setProp(Props.SLUG.getVariable(), strSlug);
        }

    }

    /**
     * Set the previous content type.
     *
     * @param map
     */
    public void setPreviousContentType(MeasurementMap map) {
        if (prevContentType != null) map.setProp(Props.PREV_CONTENT_TYPE.getVariable(), prevContentType);
    }

    /**
     * Get the previous content type.
     *
     * @return string
     */
    public String getPreviousContentType() {
        if (prevContentType == null) return "";
        return prevContentType;
    }

    /**
     * Set the section to the section_name
     * variable
     *
     * @param map
     * @param section_name
     */
    public void setSection(MeasurementMap map, String section_name) {
        map.setEvar(Evars.SECTION_NAME.getVariable(), section_name);
    }

    public void setSite(MeasurementMap map, String site) {
        // A null site keeps the last stored value, which is still sent, so the SITE evar is always
        // written.
        if (site != null)
            this.site = site;
        map.setEvar(Evars.SITE.getVariable(), this.site);
    }

    public void setUserAgent(MeasurementMap map, String user_agent) {
        map.setEvar(Evars.USER_AGENT.getVariable(), user_agent);
        map.setProp(Props.USER_AGENT.getVariable(), user_agent);
    }


    /**
     * Specify the details of an ad component.
     *
     * @param map
     * @param ad_details
     */
    public void setVideoAdDetails(MeasurementMap map, String ad_details) {
        map.setEvar(Evars.VIDEO_AD_DETAILS.getVariable(), ad_details);
    }

    /**
     * Specifies version of the browser or webview used for video playback
     *
     * @param map
     * @param video_browser
     */
    public void setVideoBrowser(MeasurementMap map, String video_browser) {
        map.setEvar(Evars.VIDEO_BROWSER.getVariable(), video_browser);
    }

    /**
     * Specifies the API used for video playback
     *
     * @param map
     * @param video_domain
     */
    public void setVideoDomain(MeasurementMap map, String video_domain) {
        map.setEvar(Evars.VIDEO_DOMAIN.getVariable(), video_domain);
    }


    /**
     * Specifies the title of the video
     *
     * @param map
     * @param video_name
     */
    public void setVideoName(MeasurementMap map, String video_name) {
        map.setEvar(Evars.VIDEO_NAME.getVariable(), video_name);
    }

    /**
     * Specifies the type of video player used for video playback
     *
     * @param map
     * @param video_player_type
     */
    public void setVideoPlayerType(MeasurementMap map, String video_player_type) {
        map.setEvar(Evars.VIDEO_PLAYER_TYPE.getVariable(), video_player_type);
    }

    /**
     * Captures the title of the previous video played
     *
     * @param map
     * @param video_prev_name
     */
    public void setVideoPrevious(MeasurementMap map, String video_prev_name) {
        map.setEvar(Evars.VIDEO_PREV_NAME.getVariable(), video_prev_name);
    }

    /**
     * Captures the group or topic of the video.
     *
     * @param map
     * @param video_section
     */
    public void setVideoSection(MeasurementMap map, String video_section) {
        map.setEvar(Evars.VIDEO_SECTION.getVariable(), video_section);
    }

    /**
     * Captures the source of the video.
     *
     * @param map
     * @param video_source
     */
    public void setVideoSource(MeasurementMap map, String video_source) {
        map.setEvar(Evars.VIDEO_SOURCE.getVariable(), video_source);
    }

    /**
     * Captures the subsection of the video.
     *
     * @param map
     * @param video_subsection
     */
    public void setVideoSubsection(MeasurementMap map, String video_subsection) {
        map.setEvar(Evars.VIDEO_SUBSECTION.getVariable(), video_subsection);

    }

    /**
     * Set the zip code for the current user.
     *
     * @param map
     * @param zip_code
     */
    public void setZipCode(MeasurementMap map, String zip_code) {
        map.setEvar(Evars.ZIP_CODE.getVariable(), zip_code);
        map.setProp(Props.ZIP_CODE.getVariable(), zip_code);
    }


    /**
     * Set the signin medium for social signin.
     *
     * @param signinMedium e.g.: facebook instagram twitter tumblr google
     */
    public void setSignInMedium(String signinMedium) {
        // Stored only in the default map, like setUUID, rather than on any one event map.
        MeasurementMap map = getDefaultMap();
        map.setEvar(Evars.SIGNIN_MEDIUM.getVariable(), signinMedium);
        map.setProp(Props.SIGNIN_MEDIUM.getVariable(), signinMedium);
    }

    /**
     * Sets the channel for the current page view. If the channel is prepended with 'atab -'
     * it will remove it in order to make the processing easier. At the end it will replace
     * 'wp' with 'front' and change the homepage to top-stories.
     *
     * @param channel The channel to set.
     */
    public void setChannel(MeasurementMap map, String channel) {
        // A null channel returns before touching either map, so a channel already stored in the
        // default map stays in place.
        if (channel == null) return;

        // The prefix test trims first, and the result is trimmed again after removal: "  atab -
        // sports" becomes "sports".
        if (channel.trim().startsWith("atab -")) {
            channel = channel.replace("atab -", "").trim();
        }

        // Each replace acts on every occurrence anywhere in the string, so "wp - homepage" becomes
        // "front - top-stories".
        channel = channel.replace("wp", "front");
        channel = channel.replace("homepage", "top-stories");

        /* for other processes */
        MeasurementMap defaultMap = getDefaultMap();
        defaultMap.setEvar(Evars.CHANNEL.getVariable(), channel);
        map.setEvar(Evars.CHANNEL.getVariable(), channel);

        setSiteSection(map, channel);
    }

    /**
     * Captures the name of the last article that was considered for displaying paywall/meter
     *
     * @param payWallArticle Article that was considered for paywall
     */
    public void setPayWallArticle(String payWallArticle) {
        MeasurementBase.payWallArticle = payWallArticle;
    }

    public String getPayWallArticle() {
        if (payWallArticle == null) return "";
        return payWallArticle;
    }

    /**
     * Set the count for meter.
     *
     * @param map
     */
    public void setMeterCount(MeasurementMap map) {
        // All three counts come from the data provider at call time; a rule-1 count of 3 is sent
        // as "politics-opinions=3" and a rule-2 count of 5 as "rolling-meter=5".
        String strCount = Integer.toString(sTrackingDataProvider.getCurrentArticleCount());
        String strRule1Count = Integer.toString(sTrackingDataProvider.getCurrentArticleCountForRule1());
        String strRule2Count = Integer.toString(sTrackingDataProvider.getCurrentArticleCountForRule2());
        map.setEvar(Evars.METER_COUNT.getVariable(), strCount);
        map.setProp(Props.METER_COUNT.getVariable(), strCount);
        map.setEvar(Evars.METER_COUNT_RULE1.getVariable(), "politics-opinions=" + strRule1Count);
        map.setEvar(Evars.METER_COUNT_RULE2.getVariable(), "rolling-meter=" + strRule2Count);
    }

    /**
     * Set user subscription and login status
     *
     * @param map
     */
    public void setLoginSubscriptionStatus(MeasurementMap map) {
        String evarStatus1;
        // Defaults to "0" so a logged-out user is always reported as a non-subscriber, even if
        // isPremiumUser would return true.
        String evarStatus2 = "0";

        // Only a logged-in premium user gets subscriber status "1"; logged in without premium
        // gives "logged-in" with "0".
        if (sTrackingDataProvider.isWpUserLoggedIn()) {
            evarStatus1 = "logged-in";
            if (sTrackingDataProvider.isPremiumUser()) {
                evarStatus2 = "1";
            }
        } else {
            evarStatus1 = "logged-out";
        }

        map.setProp(Props.USER_LOGIN_STATUS.getVariable(), evarStatus1);
        map.setEvar(Evars.USER_LOGIN_STATUS.getVariable(), evarStatus1);
        map.setProp(Props.USER_SUBSCRIBER_STATUS.getVariable(), evarStatus2);
        map.setEvar(Evars.SUBSCRIBER_STATUS.getVariable(), evarStatus2);
    }

    /**
     * Set night mode status
     *
     * @param map
     */
    public void setNightModeStatus(MeasurementMap map) {
        String value;
        // Sent as the words "night mode" or "day mode"; trackInlineRating instead writes the raw
        // boolean to the same evar.
        if (sTrackingDataProvider.isNightMode()) {
            value = "night mode";
        } else {
            value = "day mode";
        }
        map.setProp(Props.NIGHT_MODE.getVariable(), value);
        map.setEvar(Evars.NIGHT_MODE.getVariable(), value);
    }


    public abstract void trackAdIfo(String adInfo);

    /**
     * Track Banners
     */
    public void trackAdInfo(String dfpId) {
        // Sent through trackEvents directly, so this banner event gets no orientation or app
        // version, and path-to-view in the default map is not cleared afterwards.
        final MeasurementMap map = getNewMap();
        map.setEvar(Evars.BANNERS.getVariable(), BANNER_TYPE);
        map.setProp(Props.DFP_ID.getVariable(), dfpId);
        map.setEvar(Evars.BANNERS.getVariable(), dfpId);

        trackEvents(map, Events.EVENT_BANNER_DISPLAYED.getVariable());
    }

    public void trackGalleryImage(TrackingInfo info, int imageIndex) {
        final MeasurementMap map = getNewMap();
        // Index 7 yields "gallery-image-007"; indexes of four or more digits are printed in full,
        // for example 1234 gives "gallery-image-1234".
        map.setEvar(Evars.GALLERY_IMAGE_INDEX.getVariable(), String.format("%s-%03d", GALLERY_IMAGE_PREFIX, imageIndex));
        // A null page name from TrackingInfo falls back to "front - top-stories" inside
        // setPageName.
        setPageName(map, info.getPageName());
        setChannel(map, info.getChannel());
        setContentType(map, info.getContentType());
        setContentSource(map, info.getContentSource());
        trackEvent(map, Events.EVENT_GALLERY_IMAGE_VIEWED);
    }

    public abstract void trackGalleryChange(String galleryId, String title, String sectionName, int prevIndex, int nextIndex,
                                            String section, String label, String gallery_id, String title1, long publish_date, String ts, String origin, String referrer, String wp_sub, String wp_sid, String ssorid1);

    public abstract void trackTopicFollow(String topic, String from, boolean following);

    public void trackArticle(TrackingInfo info) {
        final MeasurementMap map = getNewMap();
        trackWithTrackingInfo_(map, info);
        trackEvent(map, Events.EVENT_ARTICLE_VIEW);
    }

    /* track actual scrolling within article */
    public void trackArticleStartedScrolling(TrackingInfo info) {
        final MeasurementMap map = getNewMap();
        trackWithTrackingInfo_(map, info);
        trackEvent(map, Events.EVENT_ARTICLE_STARTED_SCROLLING);
    }

    /**
     * The site section is written directly rather than through setSectionName, so prevSectionName
     * is not updated by a swipe.
     */
    public void trackSectionSwipe(String sectionFront, String path) {
        final MeasurementMap map = getNewMap();
        setPathToView(map, path);
        map.setEvar(Evars.SITE_SECTION.getVariable(), sectionFront);
        trackEvent(map, Events.EVENT_ARTICLE_SWIPE);
    }

    public void trackSectionStartedScrolling(String sectionFront) {
        final MeasurementMap map = getNewMap();
        map.setEvar(Evars.SITE_SECTION.getVariable(), sectionFront);
        // Uses trackEvents rather than trackEvent, so no orientation or app version is added and
        // the default path-to-view is left in place.
        trackEvents(map, Events.EVENT_SECTION_STARTED_SCROLLING.getVariable());
    }

    /**
     * The base class ignores the index and forwards to the single-argument overload; a subclass
     * can override this to use it.
     */
    public void trackWithTrackingInfo(TrackingInfo info, int index) {
        /* the index is ignored by default */
        this.trackWithTrackingInfo(info);
    }

    public void trackWithTrackingInfo(TrackingInfo info) {
        final MeasurementMap map = getNewMap();
        trackWithTrackingInfo_(map, info);
        trackEvent(map, Events.EVENT_SCREEN);
    }

    protected void trackWithTrackingInfo_(MeasurementMap map, TrackingInfo info) {
        /* global  page data */
        setBlogName(map, info.getBlogName());
        setContentAuthor(map, info.getContentAuthor());
         /* set contentType to article for featured content */
        if ("featured".equals(info.getContentType())) {
            setContentType(map, "article");
        } else {
            setContentType(map, info.getContentType());
        }
        setContentSource(map, info.getContentSource());
        setSubsection(map, info.getContentSubsection());
        setPageFormat(map, info.getPageFormat());
        setSearchKeywords(map, info.getSearchKeywords());

        // Checking the push flag first means a push-opened view is tagged "push" even if the
        // previous page was the alerts front.
        if (isPushOriginated) {
            setPathToView(map, PATH_TO_VIEW_PUSH_NOTIFICATION);
            isPushOriginated = false;
        } else {
            /* check if page is loaded from Alerts screen */
            if (prevPageName != null && (prevPageName.equalsIgnoreCase("front - alerts"))) {
                setPathToView(map, ALERTS);
            }
        }

        // Skipping a null page name here leaves prevPageName and the default map's page name
        // untouched, unlike calling setPageName, which would record "front - top-stories".
        if (info.getPageName() != null) {
            setPageName(map, info.getPageName());
        }
        setChannel(map, info.getChannel());
        // The meter, login, user-name and night-mode values all come from sTrackingDataProvider at
        // the moment the map is built.
        setMeterCount(map);
        setLoginSubscriptionStatus(map);
        setUserName(map);
        setNightModeStatus(map);

        String interfaceType = info.getInterfaceType();
        // A missing interface type defaults to digital so the interface evar and prop are always
        // set on these maps.
        if (interfaceType == null) {
            interfaceType = INTERFACE_TYPE_DIGITAL;
        }
        setInterface(map, interfaceType);

        setContentURL(map, info.getContentURL());
    }

    public abstract void trackWebArticleClick(String sharedImage);

    /**
     * Track Google App Indexing
     *
     * @param title
     */
    public void trackGoogleAppIndexing(String title) {
        final MeasurementMap map = getNewMap();
        map.setEvar(Evars.GOOGLE_INDEXING.getVariable(), title);
        map.setProp(Props.GOOGLE_INDEXING.getVariable(), title);
        trackEvents(map, Events.EVENT_GOOGLE_INDEXING.getVariable());
    }

    /**
     * Track event with every registered tracking manager; screen events are tracked as app states.
     *
     * @param map
     * @param events
     */
    protected void trackEvent(MeasurementMap map, Events events) {
        // Orientation is taken from the data provider rather than detectOrientation, so any state
        // that is not portrait is reported as "landscape".
        String strOrientation = sTrackingDataProvider.isPortrait() ? "portrait" : "landscape";
        setOrientation(map, strOrientation);
        setAppVersion(map, appVersion);
        String strEvent = events.getVariable();
        // The screen-state name is the PAGE_NAME evar set by setPageName; maps that never went
        // through setPageName are named "front - top-stories".
        String strPageName = (String) map.getEvar(Evars.PAGE_NAME.getVariable());
        if (strPageName == null) strPageName = MeasurementBase.PAGE_FRONT_TOP_STORIES;

        // Any event whose variable string contains the screen event's string is sent as a state
        // through trackAppState; the rest go to trackEvents as actions.
        if (strEvent != null && strEvent.contains(Events.EVENT_SCREEN.getVariable())) {
            trackAppState(map, strPageName);
        } else {
            trackEvents(map, events.getVariable());
        }
        // Runs after every dispatch from this method, so a path-to-view placed in the default map
        // lasts for a single trackEvent call.
        clearDefaultValues(getDefaultMap());
    }

    /**
     * Track app state.
     *
     * @param map
     * @param screenName
     */
    protected void trackAppState(MeasurementMap map, String screenName) {
        // Same logging and fan-out as trackState; this protected version is the one trackEvent and
        // trackPrint use.
        if (isDebug) {
            StringBuilder builder = new StringBuilder();
            builder.append("trackAppState =>> " + screenName);
            HashMap<String, Object> hashMap = map.getHashMap();
            Set<String> keySet = hashMap.keySet();
            for (String key : keySet) {
                builder.append("\n " + key + " =>> " + hashMap.get(key));
            }
            builder.append("\n\n");
            android.util.Log.d(TAG, builder.toString());
        }
        for (TrackingManager manager : sManagers) {
            manager.trackState(screenName, map);
        }
    }

    /**
     * Track app state
     *
     * @param map
     * @param screenName
     */
    public void trackState(MeasurementMap map, String screenName) {
        // Public entry that sends a state as is, without the orientation, app version or
        // default-map clearing that trackEvent adds.
        if (isDebug) {
            StringBuilder builder = new StringBuilder();
            builder.append("trackState =>> " + screenName);
            HashMap<String, Object> hashMap = map.getHashMap();
            Set<String> keySet = hashMap.keySet();
            for (String key : keySet) {
                builder.append("\n " + key + " =>> " + hashMap.get(key));
            }
            builder.append("\n\n");
            android.util.Log.d(TAG, builder.toString());
        }

        for (TrackingManager manager : sManagers) {
            manager.trackState(screenName, map);
        }
    }

    public void trackLiveImageToggle(String menuName) {
        // The event map is new and gets nothing from this method; the menu name exists only in the
        // default map during dispatch and is then set to null.
        MeasurementMap defaultMap = getDefaultMap();
        defaultMap.setEvar(Evars.MENU_NAME.getVariable(), menuName);
        trackEvents(getNewMap(), Events.EVENT_MENU.getVariable());
        defaultMap.setEvar(Evars.MENU_NAME.getVariable(), null);
    }

    public void trackMenuClick() {
        trackEvents(getNewMap(), Events.EVENT_MENU.getVariable());
    }

    /**
     * Track ads
     *
     * @param ads ads displayed
     */
    public void trackBannersDisplayedEvent(String ads) {
        /* TODO: what a mess... get rid of the global */
        MeasurementMap defaults = getDefaultMap();
        // Same pattern as trackLiveImageToggle: the banner string is set on the default map for
        // the duration of one trackEvents call and then cleared to null.
        defaults.setEvar(Evars.BANNERS.getVariable(), ads);
        trackEvents(getNewMap(), Events.EVENT_BANNER_DISPLAYED.getVariable());
        defaults.setEvar(Evars.BANNERS.getVariable(), null);
    }

    public void trackForgotPasswordView() {
        // The Events ordinal is handed to the translator, and the Events it returns decides
        // whether trackEvent sends a state or an action.
        trackEvent(getNewMap(), sTranslator.getEventScreen(Events.EVENT_FORGET_PASSWORD_VIEW.ordinal()));
    }

    public void trackPaywallView() {
        trackEvent(getNewMap(), sTranslator.getEventScreen(Events.EVENT_PAYWALL_VIEW.ordinal()));
    }

    public void trackRegistrationSubmittedView() {
        trackEvent(getNewMap(), sTranslator.getEventScreen(Events.EVENT_REGISTRATION_SUBMITTED_VIEW.ordinal()));
    }

    public void trackAuthenticationView() {
        trackEvent(getNewMap(), sTranslator.getEventScreen(Events.EVENT_AUTHENTICATION_VIEW.ordinal()));
    }

    public void trackShare(String strShareNetwork, String strSocialNetwork, String strPageName) {
        MeasurementMap map = getNewMap();
        // Unlike the single-argument overload, this one records the page name, which also updates
        // prevPageName.
        setPageName(map, strPageName);
        setSocialShare(map, strShareNetwork);
        setSocialNetwork(map, strSocialNetwork);
        trackEvents(map, Events.EVENT_SHARE.getVariable());
    }

    /**
     * @param strShareNetwork
     */
    public void trackShare(String strShareNetwork) {
        MeasurementMap map = getNewMap();
        setSocialShare(map, strShareNetwork);
        setContentURL(map, strShareNetwork);
        trackEvents(map, Events.EVENT_SHARE.getVariable());
    }

    private void setSocialNetwork(MeasurementMap map, String strSocialNetwork) {
        map.setEvar(Evars.SOCIAL_NETWORK.getVariable(), strSocialNetwork);
    }

    public void trackVideoAdStart(String adName) {
        MeasurementMap map = getNewMap();
        setVideoName(map, adName);
        trackEvents(map, Events.EVENT_VIDEO_AD_START.getVariable());
    }

    public void trackVideoAdComplete(String adName) {
        MeasurementMap map = getNewMap();
        setVideoName(map, adName);
        trackEvents(map, Events.EVENT_VIDEO_AD_COMPLETE.getVariable());
    }

    public void trackComics(String host,
                            String authorName, /* optional */
                            String sectionName, /* optional */
                            String title /* optional */) {

        MeasurementMap map = getNewMap();

        StringBuilder pageName = new StringBuilder();

        // The page name is the lowercased section plus " - ", then the title or, without a title,
        // the host's hashCode; with neither title nor host, host.hashCode() throws a
        // NullPointerException.
        if (sectionName != null) pageName.append(sectionName.toLowerCase() + " - ");

        if (title != null) pageName.append(title);
        else pageName.append(host.hashCode());

        // The whole name is lowercased, so section "Peanuts" with title "Sunday" gives "peanuts -
        // sunday".
        setPageName(map, pageName.toString().toLowerCase());
        setContentSource(map, host);
        setContentAuthor(map, authorName);
        // The comics section label doubles as the channel; a missing section yields "comic -
        // unknown".
        StringBuilder section = new StringBuilder("comic - ");
        section.append(sectionName != null ? sectionName.toLowerCase() : "unknown");
        final String omnitureSection = section.toString().toLowerCase();
        setComicsSubsection(map, omnitureSection);
        setChannel(map, omnitureSection);
        setInterface(map, INTERFACE_TYPE_DIGITAL);
        setContentType(map, CONTENT_TYPE_COMICS);
        trackEvent(map, Events.EVENT_SCREEN);
    }

    /* epaper screen */
    public void trackPrint(String host,
                           String section, /* optional */
                           String title /* optional */) {

        MeasurementMap map = getNewMap();

        StringBuilder pageName = new StringBuilder();

        // A null section becomes "epaper - ", and the title is appended with no separator, so
        // title "A1" gives the page name "epaper - a1".
        if (section == null) {
            section = PAGE_PDFFULL;
        }
        pageName.append(section);

        // With neither title nor host, the page name is just the section text.
        if (title != null) pageName.append(title);
        else if (host != null) pageName.append(host.hashCode());

        setPageName(map, pageName.toString().toLowerCase());
        setContentSource(map, host);
        setChannel(map, INTERFACE_TYPE_PRINT);
        setInterface(map, INTERFACE_TYPE_PRINT);
        // Repeats trackEvent's orientation and app-version steps but calls trackAppState directly,
        // so the default map's path-to-view is not cleared after this state.
        String strOrientation = sTrackingDataProvider.isPortrait() ? "portrait" : "landscape";
        setOrientation(map, strOrientation);
        setAppVersion(map, appVersion);
        String strPageName = (String) map.getEvar(Evars.PAGE_NAME.getVariable());
        trackAppState(map, strPageName);
    }

    /* epaper screen */
    public void trackPrintDownload(String host,
                                   String sectionFront, /* optional */
                                   String title /* optional */) {

        MeasurementMap map = getNewMap();

        StringBuilder pageName = new StringBuilder();

        // The title is appended straight after "epaper" with no separator, so section "Sports"
        // with title "A1" gives "sports - epapera1".
        if (sectionFront != null) pageName.append(sectionFront.toLowerCase() + " - epaper");
        else pageName.append("epaper");

        if (title != null) pageName.append(title);
        else if (host != null) pageName.append(host.hashCode());

        setPageName(map, pageName.toString().toLowerCase());
        setContentSource(map, host);
        setChannel(map, INTERFACE_TYPE_PRINT);
        setInterface(map, INTERFACE_TYPE_PRINT);
        trackEvent(map, Events.EVENT_PRINT_DOWNLOAD);
    }

    public void trackPrintTutorial() {
        final MeasurementMap map = getNewMap();
        setPageName(map, "tutorial");
        setChannel(map, INTERFACE_TYPE_PRINT);
        setInterface(map, INTERFACE_TYPE_PRINT);
        trackEvent(map, Events.EVENT_PRINT_TUTORIAL_VIEWED);
    }

    /**
     * Produces "date:SECTIONnn". For example, 12345 with section "a" and page 3 gives "12345:A03";
     * a null section gives "12345:03".
     */
    public String archiveDateSectionPageNum(long archiveDate, String sectionFront, Integer pageNum) {
        if (sectionFront == null) {
            sectionFront = "";
        } else {
            sectionFront = sectionFront.toUpperCase();
        }
        // A null page number is formatted as 00; pages of 100 or more are printed in full, for
        // example 123 gives "12345:A123".
        if (pageNum == null) {
            pageNum = 0;
        }
        return String.format("%s:%s%02d", String.valueOf(archiveDate), sectionFront, pageNum);
    }

    public String archiveDateSectionWithPageNumReplaced(String archiveDateSection, Integer pageNum) {
        // Inputs that are null or shorter than three characters are replaced by "epaper:", so page
        // 7 then gives "epaper:07".
        if (archiveDateSection == null || archiveDateSection.length() < 3) {
            archiveDateSection = "epaper:";
        } else {
            // Only the last two characters are dropped before the new two-digit page is appended:
            // "12345:A03" with page 7 gives "12345:A07", while "12345:A123" gives "12345:A107".
            archiveDateSection = archiveDateSection.substring(0, archiveDateSection.length() - 2);
        }
        if (pageNum == null) {
            pageNum = 0;
        }
        return String.format("%s%02d", archiveDateSection, pageNum);
    }

    /**
     * bucket epaper by host name
     */
    public void trackMainScreen(String host) {
        final MeasurementMap map = getNewMap();
        setContentSource(map, host);
        setContentType(map, CONTENT_TYPE_MAIN);
        setPageName(map, PAGE_MAIN);
        trackEvent(map, Events.EVENT_SCREEN);
    }

    public void trackPDF(String title) {
        final MeasurementMap map = getNewMap();
        // A null title falls back to "front - top-stories" inside setPageName.
        setContentType(map, CONTENT_TYPE_PDF);
        setPageName(map, title);
        trackEvent(map, Events.EVENT_SCREEN);
    }

    public void trackFaq() {
        final MeasurementMap map = getNewMap();
        setPageName(map, PAGE_FAQ);
        trackEvent(map, Events.EVENT_SCREEN);
    }

    public void trackInlineRating(String answer, Events trackEvent) {
        final MeasurementMap map = getNewMap();
        // The answer travels as the menu name, so it sits on this event map only and the default
        // map's menu name ends up null.
        setMenuName(map, answer);
        setPageName(map, PAGE_FRONT_TOP_STORIES);
        setSiteSection(map, PAGE_TOP_STORIES);
        // Content type is written straight to the evar with "front" instead of going through the
        // abstract setContentType.
        map.setEvar(Evars.CONTENT_TYPE.getVariable(), PAGE_FRONT);
        // Sent as the raw "true" or "false", unlike setNightModeStatus, which sends "night mode"
        // or "day mode".
        map.setEvar(Evars.NIGHT_MODE.getVariable(), String.valueOf(sTrackingDataProvider.isNightMode()));
        // The device id goes into the default map through setUUID, and only when the provider has
        // one.
        if (sTrackingDataProvider.getUUID() != null) setUUID(sTrackingDataProvider.getUUID());
        setLoginSubscriptionStatus(map);
        trackEvent(map, trackEvent);
    }

    public void trackContactUs() {
        final MeasurementMap map = getNewMap();
        setPageName(map, PAGE_CONTACTUS);
        trackEvent(map, Events.EVENT_SCREEN);
    }

    public void trackHelpCenter() {
        final MeasurementMap map = getNewMap();
        setPageName(map, PAGE_HELPCENTER);
        trackEvent(map, Events.EVENT_SCREEN);
    }

    /**
     * Play video
     */
    public void playVideo(String videoTitle, double videoDuration) {
        final MeasurementMap map = getNewMap();
        // Emptied at the start of each playback so that any events recorded in the shared set do
        // not carry over from an earlier video.
        eventsSent.clear();
        // The duration is stored as the play-head time in Java's double form, for example 12.5
        // becomes "12.5" and 30 becomes "30.0".
        String playHeadTime = String.valueOf(videoDuration);
        map.setEvar(Evars.PLAY_HEAD_TIME.getVariable(), playHeadTime);
        trackVideoStart(map, videoTitle);
    }

    /**
     * Stop video
     */
    public void stopVideo(String videoTitle, double videoDuration) {
        final MeasurementMap map = getNewMap();
        String playHeadTime = String.valueOf(videoDuration);
        map.setEvar(Evars.PLAY_HEAD_TIME.getVariable(), playHeadTime);
        trackVideoComplete(videoTitle);
    }

    /**
     * Opens the video
     *
     * @param videoTitle   The title of the video
     * @param duration     The duration of the video
     * @param contentLabel Identifier for the webpage or channel
     */
    public void openVideo(String videoTitle, double duration, String contentLabel) {
        /**
         * To be overridden for applicable vendors  We track the video on play,
         * 25, 50, 75 and completion.
         */
    }

    /**
     * To be overridden for applicable vendors
     *
     * @param videoTitle The title of the video
     */
    public void closeVideo(String videoTitle) {

    }

    public void trackPrivacyPolicy() {
        final MeasurementMap map = getNewMap();
        setPageName(map, PAGE_PRIVACY_POLICY);
        trackEvent(map, Events.EVENT_SCREEN);
    }

    public void trackTermsOfUse() {
        final MeasurementMap map = getNewMap();
        setPageName(map, PAGE_TERMS_OF_USE);
        trackEvent(map, Events.EVENT_SCREEN);
    }

    public void trackReviewApp() {
        final MeasurementMap map = getNewMap();
        setPageName(map, PAGE_APP_REVIEW);
        trackEvent(map, Events.EVENT_SCREEN);
    }

    public abstract void trackSettingPage();

    public void trackSettingsPageView() {
        final MeasurementMap map = getNewMap();
        // Records the page as "front-settings" with channel "settings" and content type "front"
        // before the translator picks the settings-view event.
        setPageName(map, PAGE_SETTINGS);
        setChannel(map, "settings");
        setContentType(map, PAGE_FRONT);
        trackEvent(map, sTranslator.getEventScreen(Events.EVENT_SETTINGS_VIEW.ordinal()));
    }

    public void trackNotificationReceived(String notificationId, String url) {
        final MeasurementMap map = getNewMap();
        setPushNotificationID(map, notificationId);
        setPushUrl(map, url);
        trackEvent(map, Events.EVENT_PUSH_RECEIVED);
    }

    public void enablePushOrigination() {
        // Only trackWithTrackingInfo_ reads and resets this flag; other track methods called in
        // between leave it set.
        isPushOriginated = true;
    }

    /**
     * Identical to trackOptOut except for the event obtained from the translator.
     */
    public void trackOptIn(String subscribedTopics) {
        final MeasurementMap map = getNewMap();
        setPageName(map, PAGE_ALERT_SETTINGS);
        setChannel(map, ALERTS);
        setContentType(map, "settings");
        setSubscribedTopics(map, subscribedTopics);
        trackEvent(map, sTranslator.getEventScreen(Events.EVENT_ALERTS_OPT_IN.ordinal()));
    }

    public void trackOptOut(String subscribedTopics) {
        final MeasurementMap map = getNewMap();
        setPageName(map, PAGE_ALERT_SETTINGS);
        setChannel(map, ALERTS);
        setContentType(map, "settings");
        setSubscribedTopics(map, subscribedTopics);
        trackEvent(map, sTranslator.getEventScreen(Events.EVENT_ALERTS_OPT_OUT.ordinal()));
    }

    public void trackAlertsPageView() {
        final MeasurementMap map = getNewMap();
        // Records "front - alerts" as the page, so the next trackWithTrackingInfo_ view sees it as
        // the previous page and is tagged with the "alerts" path.
        setPageName(map, PAGE_FRONT_PREFIX + ALERTS);
        setChannel(map, ALERTS);
        setContentType(map, MeasurementBase.SAVED_FROM_SECTION_FRONT);
        setPathToView(map, MeasurementBase.SAVED_FROM_SECTION_FRONT + "button");
        trackEvent(map, sTranslator.getEventScreen(Events.EVENT_ALERTS_VIEW.ordinal()));
    }

    public abstract void trackAlertSettingsPageView(String subscribedTopics);

    public void trackTapPushArticle(String channelTitle, String contentType) {
        final MeasurementMap map = getNewMap();
        // The page name is "front - " plus the channel title, and the path-to-view is "alerts".
        setPageName(map, PAGE_FRONT_PREFIX + channelTitle);
        setChannel(map, channelTitle);
        setContentType(map, contentType);
        setPathToView(map, ALERTS);
        trackEvent(map, Events.EVENT_SCREEN);
    }

    public void trackTapBackToAlerts() {
        // Sends a view only when some page has been recorded and it is not already the alerts
        // front, so no alerts view is sent before any page is tracked or while alerts is the
        // current page.
        if (prevPageName != null && !prevPageName.equalsIgnoreCase("front - alerts")) {
            final MeasurementMap map = getNewMap();
            setPageName(map, PAGE_FRONT_PREFIX + ALERTS);
            setChannel(map, ALERTS);
            setContentType(map, MeasurementBase.SAVED_FROM_SECTION_FRONT);
            setPathToView(map, "backtofront");
            trackEvent(map, Events.EVENT_SCREEN);
        }
    }

    /**
     * Sends action "turn-on" from the alerts front, while trackEnableAlerts and trackDisableAlerts
     * send "enable" and "disable" from the alert settings page.
     */
    public void trackEnableNotifications() {
        final MeasurementMap map = getNewMap();
        setPageName(map, PAGE_FRONT_PREFIX + ALERTS);
        setChannel(map, ALERTS);
        setContentType(map, MeasurementBase.SAVED_FROM_SECTION_FRONT);
        String action = "turn-on";
        setPushAction(map, action);
        trackEvent(map, Events.EVENT_TOGGLE_NOTIFICATIONS);
    }

    public void trackDisableAlerts() {
        final MeasurementMap map = getNewMap();
        setPageName(map, PAGE_ALERT_SETTINGS);
        setChannel(map, ALERTS);
        setContentType(map, PAGE_ALERT_SETTINGS);
        String action = "disable";
        setPushAction(map, action);
        setContentType(map, "settings");
        trackEvent(map, Events.EVENT_TOGGLE_NOTIFICATIONS);
    }

    public void trackEnableAlerts() {
        final MeasurementMap map = getNewMap();
        setPageName(map, PAGE_ALERT_SETTINGS);
        setChannel(map, ALERTS);
        setContentType(map, PAGE_ALERT_SETTINGS);
        String action = "enable";
        setPushAction(map, action);
        setContentType(map, "settings");
        trackEvent(map, Events.EVENT_TOGGLE_NOTIFICATIONS);
    }


    /**
     * Checks for the 25, 50, 75 milestones of video being watched.  Returns
     * Events.EVENT_VIDEO_PLAYED_25, Events.EVENT_VIDEO_PLAYED_50, or
     * Events.EVENT_VIDEO_PLAYED_75 for the highest milestone reached.  Else will return null.
     *
     * @param videoDurationPlayed
     * @return Events
     */
    protected static Events getVideoMilestoneMapping(float videoDurationPlayed) {
        // The input is compared as a percentage and the highest milestone reached wins: 80 gives
        // 75, 50 gives 50, 49.9 gives 25, and anything below 25 gives null.
        if (videoDurationPlayed >= 75) {
            return Events.EVENT_VIDEO_PLAYED_75;
        } else if (videoDurationPlayed >= 50) {
            return Events.EVENT_VIDEO_PLAYED_50;
        } else if (videoDurationPlayed >= 25) {
            return Events.EVENT_VIDEO_PLAYED_25;
        }
        return null;
    }

    public abstract void trackMenuItemClick(String menuItemText);

    public abstract void trackMenuPageView(String MenuItemTitle);

    public abstract void trackExternalLink(String url, String articleTitle);

    public abstract void trackVideoStart(MeasurementMap map, String pid);

    public abstract void trackVideoEvents(String pid, Events events);

    public abstract void trackVideoComplete(String pid);

    public abstract void trackArticlePageView(String pageName, String postId, String date, String time);

    public abstract void trackSavedPageView(String title);

    public abstract void trackSectionFrontView(String sectionName, String trackingTitle, String tabName, String source);

    public abstract void trackSectionAppnavigation(String sectionName);

    public abstract void trackFavorite(String authorName, String favoriteId);

    public abstract void trackShareInfo(String entityName,
                                        String entityType,
                                        String description,
                                        String title,
                                        String section,
                                        String subsection,
                                        String authorName,
                                        Date publishedDate,
                                        Date modifiedDate,
                                        long timestamp,
                                        String contentUrl,
                                        String contentId,
                                        String contentType,
                                        String contentSource,
                                        String shareNetwork,
                                        String pageName,
                                        String channel,
                                        String origin,
                                        String referrer,
                                        String service,
                                        String ts,
                                        String blogName,
                                        String interfaceType);

    public abstract void trackPaywallEvents(String eventName, String freeArticleView, String lhpArticle, String totalPageView, String productID, String source,
                                            int meterCount, String lhpSource, String Sub, String errorCode, String expiry, String transID, String actionTracked,
                                            String siteID, String using, String contentUrl, long timestamp, String pageName, String channel);

    public abstract void trackNavigation(Context context, String step, String task, String destination, String branch, String action, String referrer,
                                         NativeContent content, TrackingInfo trackingInfo, int index);

    public abstract void trackSearch(String searchTerm);

    public abstract void trackSearchResultsView(String searchTerm);


    public abstract void trackGalleryLoaded(String eventName, String id, String title, int imageIndex, int imageCount, String siteSection,
                                            long publishDate, String subSection, String trackingTitle, String topStory, String results, String tabName, String source);

    public abstract void trackOpenNotification(String message, String entityId, String notificationType, String subType, String receivedDate, String openedDate);

    public abstract void trackGalleyOpen(String url);

    public abstract void trackContentOpening(String title, String date, String url, String service, String section, String subsection, String openType,
                                             String containerId, String discussionUrl, String bookmarkable, String productReleaseDate, String productReleaseTime,
                                             String previewFlag, String searchQuery, long publishedDate, String searchResultCount, String authorName,
                                             String contentId, String contentType, String contentSource, String pageName, String channel, String origin,
                                             String referrer);

    public abstract void trackArticleView(String title,
                                          String contentId,
                                          String headline,
                                          String section,
                                          String subsection,
                                          String authorName,
                                          String contentUrl,
                                          String contentService,
                                          String destinationUrl,
                                          String linkPrevious,
                                          String linkNext,
                                          String resetIndex,
                                          long publishedDate,
                                          String lastPublishedDate,
                                          String pageType,
                                          String origin,
                                          String referrer,
                                          String service,
                                          String ts,
                                          String contentType,
                                          String contentSource,
                                          String interfaceType,
                                          int index);

    public abstract void trackArticleSwipe(String trackingTitle,
                                           String contentId,
                                           String headline,
                                           String siteSection,
                                           String subsection,
                                           String authorName,
                                           String pageUrl,
                                           String service,
                                           String entryPoint,
                                           String siteId,
                                           String bylineCode,
                                           String byline,
                                           String email,
                                           long contentCreatedDate,
                                           String contentModifiedDate,
                                           String cardType,
                                           String uniqueness,
                                           String searchQuery,
                                           String cardLocation,
                                           String filters,
                                           String cardsSwipedPrevious,
                                           String previousServiceLoaded,
                                           String pageType);

    public abstract void trackCurrentVideoPercentage(String video, int percentage);

    public abstract void trackVideoMuteState(boolean mute, String videoId, String captions);

    public abstract void trackVideoComplete(Context context, String trackingTitle,
                                            String contentId,
                                            String headline,
                                            String siteSection,
                                            String subsection,
                                            String authorName,
                                            String contentUrl,
                                            String contentService,
                                            String destinationUrl,
                                            String linkPrevious,
                                            String linkNext,
                                            long publishedDate,
                                            String lastPublishedDate,
                                            String resetIndex,
                                            String videoName,
                                            String videoSource,
                                            String videoSection);

    public abstract void trackVideoStart(Context context, String trackingTitle,
                                         String contentId,
                                         String headline,
                                         String siteSection,
                                         String subsection,
                                         String authorName,
                                         String contentUrl,
                                         String contentService,
                                         String destinationUrl,
                                         String linkPrevious,
                                         String linkNext,
                                         long publishedDate,
                                         String lastPublishedDate,
                                         String resetIndex,
                                         String videoName,
                                         String videoSource,
                                         String videoSection);

    public abstract void trackCurrentVideoPercentage(Context context, String trackingTitle,
                                                     String contentId,
                                                     String headline,
                                                     String section,
                                                     String subSection,
                                                     String os,
                                                     String origin,
                                                     String referrer,
                                                     String service,
                                                     String ts,
                                                     String galleryId,
                                                     long articlePublishDate,
                                                     String articleTitle,
                                                     String articleId,
                                                     String videoName,
                                                     String videoSource,
                                                     float percentage);

    public abstract void trackFavorite(String trackingTitle,
                                       String contentId,
                                       String headline,
                                       String section,
                                       String subSection,
                                       String contentDate,
                                       String destinationUrl,
                                       String source,
                                       String tabName,
                                       String previousServiceLoaded,
                                       String previewReleaseFont,
                                       String previewReleaseSize,
                                       String feedbackPosition,
                                       String authorName,
                                       long publishedDate,
                                       String contentType,
                                       String contentSource,
                                       String contentUrl,
                                       String pageName,
                                       String channel,
                                       String origin,
                                       String referrer,
                                       String service,
                                       String ts,
                                       String from);

    /**
     * Track Sign in view
     */
    public void trackSignInAttempt() {
        // These sign-in, registration, subscription, paywall and what's-new events go through
        // trackEvents with a new map and no extra fields, so they get no orientation, app version
        // or default-map clearing.
        trackEvents(getNewMap(), Events.EVENT_CLICK_SIGNIN_ATTEMPT.getVariable());
    }

    public void trackSignInSuccessful() {
        trackEvents(getNewMap(), Events.EVENT_SIGNIN_SUCCESSFUL.getVariable());
    }

    public void trackRegistrationAttempt() {
        trackEvents(getNewMap(), Events.EVENT_REGISTRATION_ATTEMPT.getVariable());
    }

    public void trackRegistrationSelected() {
        trackEvents(getNewMap(), Events.EVENT_REGISTRATION_SELECTED.getVariable());
    }

    public void trackRegistrationSuccessful() {
        trackEvents(getNewMap(), Events.EVENT_REGISTRATION_SUCCESSFUL.getVariable());
    }

    public void trackSubscriptionClicked() {
        trackEvents(getNewMap(), Events.EVENT_SUBSCRIPTION_CLICKED.getVariable());
    }

    public void trackSubscriptionPurchased() {
        trackEvents(getNewMap(), Events.EVENT_SUBSCRIPTION_PURCHASED.getVariable());
    }

    public void trackSubscriptionRestored() {
        trackEvents(getNewMap(), Events.EVENT_SUBSCRIPTION_RESTORED.getVariable());
    }

    public void trackIAPSubscriptionLinked()
    {
        trackEvents(getNewMap(), Events.EVENT_IAP_SUBSCRIPTION_LINKED.getVariable());
    }

    public void trackPaywallShown()
    {
        trackEvents(getNewMap(), Events.EVENT_PAYWALL_OVERLAY.getVariable());
    }

    public void trackWhatsNewActionModalOpen()
    {
        trackEvents(getNewMap(), Events.EVENT_WHATS_NEW_MODAL_OPEN.getVariable());
    }

    public void trackWhatsNewSubmitClick()
    {
        trackEvents(getNewMap(), Events.EVENT_WHATS_NEW_SUBMIT_CLICK.getVariable());
    }

    public void trackWhatsNewModalClose()
    {
        trackEvents(getNewMap(), Events.EVENT_WHATS_NEW_MODAL_CLOSE.getVariable());
    }

    public void trackPaywallDismissed()
    {
        trackEvents(getNewMap(), Events.EVENT_PAY_CLOSE_OVERLAY.getVariable());
    }


    /**
     * Resume tracking
     * @param activity
     */
    public void resumeCollection(Activity activity)
    {
        // Forwards the activity to every registered manager in list order; pauseCollection below
        // does the same without an activity.
        for (TrackingManager manager : sManagers)
        {
            manager.resumeCollection(activity);
        }
    }

    /**
     * Pause tracking
     */
    public void pauseCollection()
    {
        for (TrackingManager manager : sManagers)
        {
            manager.pauseCollection();
        }
    }

    protected void clearDefaultValues(MeasurementMap map)
    {
        // Only path-to-view is reset here; menu name, channel, page name and other values written
        // to the default map stay until overwritten.
        setPathToView(map, null);
    }

    public void setSectionName(MeasurementMap map, String strSectionName)
    {
        // A null section is ignored entirely: no previous-section prop is written and no site
        // section is set.
        if (strSectionName == null)
            return;

        // As with page names, the previous section is emitted only when the section changes, and
        // then the stored value is replaced.
        if (!strSectionName.equals(MeasurementBase.prevSectionName))
        {
            setPreviousSectionName(map);
            MeasurementBase.prevSectionName = strSectionName;
        }
        map.setEvar(Evars.SITE_SECTION.getVariable(), strSectionName);
    }

    protected String getPageNameForSection(String sectionLabel)
    {
        StringBuilder pageName = new StringBuilder();
        // A label "Sports" gives "front - sports", and a null label gives "front - unknown".
        pageName.append(PAGE_FRONT).append(" - ").append(sectionLabel != null ? sectionLabel.toLowerCase() : "unknown");
        return pageName.toString();
    }

    private String getPageName(NativeContent content) {
        StringBuilder pageName = new StringBuilder("");
        String headline = content.getTitle();
        String type = content.getType();
        // The date is formatted as yyyyMMdd using the device's default time zone and locale, and
        // left empty when getLmt returns null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date publishDate = content.getLmt();
        String stringDate = "";
        if (publishDate != null){
            stringDate = dateFormat.format(publishDate);
        }
        // Null type and headline become empty strings, so content with no type, date or headline
        // yields ":article -  - ".
        return pageName.append(type != null ? type.toLowerCase() : "").append(":article - ")
                .append(stringDate != null ? stringDate : "").append(" - ").append(headline != null ? headline.toLowerCase() : "").toString();
    }

    public abstract void trackRestaurantFavoritePageView(Context context, boolean reportToGlobalData, String title, String section);

    public abstract void trackRestaurantSectionFrontView(Context context, boolean reportToGlobalData, String title, String pageName);

    public abstract void trackRestaurantMapPageView(Context context, boolean reportToGlobalData, String userId, String title);

    public abstract void trackRestaurantDescriptionView(Context context, boolean reportToGlobalData, String title, String subSection, String restaurantId, int position, String section);

    public abstract void trackRestaurantFavorite(Context context, boolean reportToGlobalData, String title, String section, String subsection, int position, String dropdownSurface);
}

/*
 * Implements the shared tracker interface, but only section views and search terms reach analytics
 * through AnalyticsUtils. A section view is tagged with the logged-in user's UUID when analytics
 * consent is given, and otherwise with "anonymous_" plus the device's Android ID. Each section
 * tracker from getSectionTracker writes the page hierarchy of downloaded pages into this object's
 * directory field, and its other hooks are empty. galleryLoad and photoChange read tracking info
 * from the article's native content behind null guards. One shared instance is created lazily by
 * getInstance.
 */
package com.dorbeza.mainapp;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dorbeza.LatApp;
import com.dorbeza.config.AppConfig;
import com.dorbeza.settings.ConsentHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.selrator.IMainApp;
import com.selrator.MainTracker;
import com.selrator.config.DefaultConfigManager;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.features.sections.model.Tracking;
import com.evrerel.flagship.features.sections.tracking.SectionsTracker;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.TrackingInfo;

import java.util.List;

public class MainLATTrackerImpl implements MainTracker {
    private static MainLATTrackerImpl instance;

    /**
     * Being synchronized means concurrent first calls still end up with one shared instance.
     */
    public static synchronized MainLATTrackerImpl getInstance() {
        if (instance == null) {
            instance = new MainLATTrackerImpl();
        }
        return instance;
    }

    String navValue = "back-to-front";
    /**
     * Overwritten by every section tracker this object hands out, since they all share this one
     * field.
     */
    String directory = "";

    @Override
    public void trackSectionShown(Context baseContext, String sectionId, String sectionName, String additionalVal) {

        AnalyticsUtils analyticsUtils = new AnalyticsUtils(baseContext);

        // The cast chain requires that the application context implements IMainApp, that its
        // config manager is a DefaultConfigManager and that the app config is an AppConfig;
        // otherwise a ClassCastException is thrown.
        AdsConfig adsConfig = ((AppConfig) ((DefaultConfigManager) ((IMainApp) baseContext.getApplicationContext())
                .getConfigManager()).getAppConfig()).getAds();
        String adUnitId = adsConfig != null && adsConfig.getAdUnitId() != null ? adsConfig.getAdUnitId() : "";
        if (adUnitId == null) {
            adUnitId = "";
        }

        if (TextUtils.isEmpty(additionalVal)) {
            additionalVal = "";
        }

        if (TextUtils.isEmpty(sectionName)) {
            sectionName = "";
        }

        if (sectionName.contains("Top News")) {
            sectionName = "";
        }

        String trackingId = "";

        User user = DataHelper.getLoggedInUser();
        // The "anonymous_" prefix keeps device-based ids apart from user UUIDs in the analytics
        // data.
        String android_id = "anonymous_" + Settings.Secure.getString(baseContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        boolean checkConsentValue = ConsentHelper.Companion.getInstance(baseContext).checkConsentValue("ANALYTICS");

        // The user's id is only sent when analytics consent was given
        if (user != null && user.getUuid() != null &&
                checkConsentValue) {
            trackingId = user.getUuid();
        } else {
            // This is used when there is no logged-in user, when the user has no UUID, or when
            // consent is missing, so even a logged-in user is counted by device id without
            // consent.
            trackingId = android_id;
        }

        analyticsUtils.trackSectionView(sectionId, trackingId);
        Log.d("TrackSectionView", "CONSENT -> trackSectionView consent = " + checkConsentValue);
    }

    @Override
    public void trackMenuPageView() {

    }

    @Override
    public SectionsTracker getSectionTracker() {
        // Each call returns a new anonymous tracker, but all of them write to the same directory
        // field.
        return new SectionsTracker() {
            @Override
            public void onSectionLoadStart(Context baseContext, String sectionUrl) {

            }

            @Override
            public void onSectionLoadError(Context baseContext, String sectionUrl, Throwable throwable) {

            }

            @Override
            public void onSectionLoadSuccess(Context baseContext, String sectionUrl) {

            }

            @Override
            public void onPagerShown(Context baseContext) {

            }

            @Override
            public void trackPageDownloaded(Context baseContext, String sectionId, Tracking sectionTracking) {
                // A null tracking object leaves the earlier directory value in place.
                if (sectionTracking != null) {
                    directory = sectionTracking.getHierarchy();
                }
            }

            @Override
            public void trackLiveImageToggle(String section) {

            }

            @Override
            public void trackPageSelected(Context baseContext, int pagerSize, String sectionUrl, Tracking sectionTracking) {


            }

            @Override
            public void trackSectionSwipe(Context baseContext, String sectionId, Tracking sectionTracking) {

            }

            @Override
            public void trackSectionLoadComplete(String sectionId) {

            }

            @Override
            public void trackSectionStartedScrolling() {

            }
        };
    }


    @Override
    public void galleryLoad(ArticleModel galleryModel) {
        // Each missing level (model, source, tracking info) returns early. A source that is not
        // NativeContent fails the cast with a ClassCastException.
        if (galleryModel == null) return;
        NativeContent nativeContent = (NativeContent) galleryModel.getSource();
        if (nativeContent == null) return;
        TrackingInfo trackingInfo = nativeContent.getOmniture();
        if (trackingInfo == null) {
            return;
        }

        String directory = "";
        if (trackingInfo.getDirectory() != null) {
            directory = trackingInfo.getDirectory();
        }
        List<String> keywords = trackingInfo.getKeywords();
        trackingInfo.getNumberOfChars();
        String microKeyword = "";
        if (keywords != null) {
            for (String keyword : keywords) {
                // Keywords are joined with a trailing separator; for example, ["a", "b"] gives "a,
                // b, ".
                microKeyword += keyword + ", ";
            }
        }
    }

    @Override
    public void photoChange(int currentPhoto, ArticleModel currentArticle) {
        // Unlike galleryLoad, currentArticle is not null-checked, so callers must pass a non-null
        // article.
        NativeContent nativeContent = (NativeContent) currentArticle.getSource();
        if (nativeContent == null || nativeContent.getOmniture() == null) return;
        // Only the upper bound is checked, so currentPhoto must also be zero or more before the
        // images list is indexed.
        if (currentPhoto < currentArticle.getImages().size()) {
            TrackingInfo trackingInfo = nativeContent.getOmniture();

            String directory = "";
            if (trackingInfo.getDirectory() != null) {
                directory = trackingInfo.getDirectory();
            }
            List<String> keywords = trackingInfo.getKeywords();
            trackingInfo.getNumberOfChars();
            String microKeyword = "";
            if (keywords != null) {
                for (String keyword : keywords) {
                    microKeyword += keyword + ", ";
                }
            }

            AttachedImageItem attachedImageItem = currentArticle.getImages().get(currentPhoto);

        }

    }

    @Override
    public void trackExternalLink(String taggedUrl) {

    }

    public void trackSearchResume(String articleUrl) {

    }

    public void trackSearch(String text) {
        // It uses the app's global context, so callers need no Context of their own.
        new AnalyticsUtils(LatApp.getGlobalContext())
                .trackSearchTerm(text);
    }
    @Override
    public void trackSavedPageView() {

    }

    @Override
    public void trackSearchResultsView() {

    }

    @Override
    public  void trackWebSection(String key,String processedUrl){

    }

    @Override
    public  void trackAlertsPageView(){

    }

    @Override
    public void trackAlertSettingsPageView() {

    }
}

/*
 * Declares the app-wide services the controller hands out: image loading, articles, search,
 * networking, alerts, ads, paywall, tracking, navigation and crash reporting. Callers reach it
 * through IMainApp on the Application. GalleryBaseActivity, for example, takes its image loader
 * and article manager from here.
 */
package com.selrator;

import com.selrator.ads.AdInfo;
import com.selrator.ads.InterstitialAdManager;
import com.selrator.articles.FontSizeManager;
import com.selrator.mainmenu.SectionsMenuManager;
import com.selrator.notifications.AlertsManager;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.evrerel.flagship.features.pagebuilder.AdViewFactory;
import com.evrerel.flagship.features.pagebuilder.AdViewListener;
import com.evrerel.flagship.features.search.SearchManager;
import com.evrerel.flagship.features.sections.PageManager;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

public interface MainAppController {

    AnimatedImageLoader getAnimatedImageLoader();

    /**
     * Gallery screens load galleries as articles through this manager's getArticle.
     */
    ArticleManager getArticleManager();

    ScreenSizeManager getScreenSizeController();

    SearchManager getSearchManager();

    RequestQueue getRequestQueue();

    AlertsManager getAlertsManager();

    SectionsMenuManager getSectionsMenuManager();

    PageManager getPageManager();

    MainNavigation getNavigation();

    AdInfo getAdInfo();

    NotificationBuilderProvider getNotificationBuilderProvider();

    AdViewFactory getAdViewFactory();

    PaywallManager getPaywallManager();

    AdViewListener getAdViewListener();

    FontSizeManager getFontSizeManager();

    MainTracker getMainTracker();

    MainCrashWrapper getCrashWrapper();

    UrlHelper getUrlHelper();

    /**
     * Returns the topic fetcher and poster declared by ITopicAPI.
     */
    ITopicAPI getTopicApiManager();

    InterstitialAdManager getInterstitialAdManager();

}

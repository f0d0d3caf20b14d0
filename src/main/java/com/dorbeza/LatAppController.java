/*
 * Builds and holds the app-wide services that the shared main-app framework asks for through the
 * MainAppController interface. The constructor creates most of the services itself. It stores the
 * ones passed in: the request queue, the image loader, the content manager and the notification
 * builder provider. Most getters return a stored instance, so every caller gets the same object
 * for the life of the controller. Two getters differ: the alerts getter goes to a singleton, and
 * the interstitial getter returns null. The ad view factory is built last because it reads the ad
 * info and the listener through their getters.
 */
package com.dorbeza;

import android.content.Context;

import com.dorbeza.ads.AdInfoImpl;
import com.dorbeza.ads.AdTrackImple;
import com.dorbeza.mainapp.LatMainNavigation;
import com.dorbeza.mainapp.MainCrashWrapperImpl;
import com.dorbeza.mainapp.MainLATTrackerImpl;
import com.dorbeza.mainapp.PaywallManagerImpl;
import com.dorbeza.mainapp.TopicApiManager;
import com.dorbeza.mainapp.UrlHelperImpl;
import com.dorbeza.search.LatSearchManager;
import com.selrator.DefaultSizeManager;
import com.selrator.ITopicAPI;
import com.selrator.MainAppController;
import com.selrator.MainCrashWrapper;
import com.selrator.MainNavigation;
import com.selrator.MainTracker;
import com.selrator.PaywallManager;
import com.selrator.ScreenSizeManager;
import com.selrator.UrlHelper;
import com.selrator.ads.AdInfo;
import com.selrator.ads.InterstitialAdManager;
import com.selrator.ads.sections.WlAdViewFactory;
import com.selrator.articles.FontSizeManager;
import com.selrator.content.ContentManager;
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

public class LatAppController implements MainAppController {

    /**
     * Built at the end of the constructor from the context, the ad info and the no-op listener,
     * and handed out by getAdViewFactory.
     */
    private final WlAdViewFactory latAdViewFactory;

    private final MainLATTrackerImpl mainActivityTracker;
    private PageManager pageManager;
    private final PaywallManagerImpl paywallManager;
    private LatMainNavigation mainNavigation;
    private final TopicApiManager topicAPIManager;
    private MainCrashWrapper mainCrashWrapper;
    private ScreenSizeManager screenSizeManager;
    private SearchManager searchManager;
    private AnimatedImageLoader imageLoader;
    private UrlHelper urlHelper;
    private ArticleManager articleManager;
    private SectionsMenuManager sectionsMenuManager;
    private FontSizeManager fontSizeManager;
    private final RequestQueue requestQueue;
    private final NotificationBuilderProvider notificationBuilderProvider;
    private final AdInfo adInfo;
    private final AdViewListener adViewListener;
    private final AdTrackImple adTrackImple;

    /**
     * Context given at construction. It is read here only to build the ad view factory; the other
     * context-based services take the constructor argument directly.
     */
    private final Context mContext;

    /**
     * Package-private, so only code in com.dorbeza can create the controller.
     */
    LatAppController(Context context,
                     RequestQueue requestQueue,
                     AnimatedImageLoader animatedImageLoader,
                     ContentManager pageManager,
                     NotificationBuilderProvider notificationBuilderProvider) {
        this.mContext = context;
        this.imageLoader = animatedImageLoader;
        this.paywallManager = new PaywallManagerImpl();
        this.mainNavigation = new LatMainNavigation();
        this.topicAPIManager = new TopicApiManager();
        this.mainCrashWrapper = new MainCrashWrapperImpl(context);
        this.screenSizeManager = new DefaultSizeManager();
        this.urlHelper = new UrlHelperImpl(context);
        this.searchManager = new LatSearchManager();
        // One ContentManager object serves as page, article and sections-menu manager, so those
        // three getters return the same instance. These assignments compile only because
        // ContentManager is a subtype of all three types.
        this.pageManager = pageManager;
        this.articleManager = pageManager;
        this.sectionsMenuManager = pageManager;
        this.mainActivityTracker = new MainLATTrackerImpl();
        this.fontSizeManager = new FontSizeManager(context);
        this.requestQueue = requestQueue;
        this.notificationBuilderProvider = notificationBuilderProvider;
        this.adInfo = new AdInfoImpl(context);
        this.adTrackImple = new AdTrackImple();
        // No-op ad listener
        this.adViewListener = new AdViewListener() {
            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked(String s) {

            }

            @Override
            public void onAdClosed(String s) {

            }
        };
        // Must stay after the adInfo and adViewListener assignments. The getters read those final
        // fields, and calling them any earlier would hand null to the factory.
        this.latAdViewFactory = new WlAdViewFactory(mContext, getAdInfo(), getAdViewListener());
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public ITopicAPI getTopicApiManager() {
        return topicAPIManager;
    }

    @Override
    public AdViewFactory getAdViewFactory() {
        return latAdViewFactory;
    }


    @Override
    public MainTracker getMainTracker() {
        return mainActivityTracker;
    }

    @Override
    public MainNavigation getNavigation() {
        return this.mainNavigation;
    }

    @Override
    public PaywallManager getPaywallManager() {
        return this.paywallManager;
    }

    @Override
    public MainCrashWrapper getCrashWrapper() {
        return this.mainCrashWrapper;
    }

    @Override
    public SearchManager getSearchManager() {
        return searchManager;
    }

    @Override
    public ScreenSizeManager getScreenSizeController() {
        return this.screenSizeManager;
    }

    @Override
    public AnimatedImageLoader getAnimatedImageLoader() {
        return this.imageLoader;
    }

    @Override
    public PageManager getPageManager() {
        return pageManager;
    }

    @Override
    public ArticleManager getArticleManager() {
        return articleManager;
    }

    @Override
    public SectionsMenuManager getSectionsMenuManager() {
        return sectionsMenuManager;
    }

    @Override
    public UrlHelper getUrlHelper() {
        return urlHelper;
    }

    @Override
    public AlertsManager getAlertsManager() {
        // Not backed by a field. Each call goes to the AlertsManager singleton accessor, so this
        // controller does not own that instance.
        return AlertsManager.getInstance();
    }

    @Override
    public FontSizeManager getFontSizeManager() {
        return fontSizeManager;
    }

    @Override
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public NotificationBuilderProvider getNotificationBuilderProvider() {
        return notificationBuilderProvider;
    }

    @Override
    public AdViewListener getAdViewListener() {
        return adViewListener;
    }

    @Override
    public InterstitialAdManager getInterstitialAdManager() {
        // Always returns null, so callers get no interstitial ad manager from this controller.
        return null;
    }

}

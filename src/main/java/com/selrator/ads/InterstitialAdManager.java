/*
 * Tracks page changes in article and section pagers and decides when an interstitial ad may be
 * shown, using a minimum swipe count from the interstitial ads config. Ads are off when that
 * config is missing or disabled, or when the reader is ad-free. Each pager kind has its own
 * last-seen position and swipe counter, held in the instance across calls.
 */
package com.selrator.ads;

import android.content.Context;

import com.main.paywall.util.NavigaHelper;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.evrerel.adsinf.InterstitialAdsConfig;

public abstract class InterstitialAdManager {

    private Context appContext;
    /**
     * Last positions start at 0, so a first call at position 0 is not counted as a swipe.
     */
    protected int previousArticlesPage;
    protected int previousSectionsPage;
    protected int swipesCountInArticles;
    protected int swipesCountInSections;
    protected boolean preCacheAdView;

    public InterstitialAdManager(Context appContext, boolean preCacheAdView) {
        this.appContext = appContext;
        this.preCacheAdView = preCacheAdView;
        isEnabled();
    }

    public boolean isEnabled() {
        InterstitialAdsConfig config = getInterstitialAdsConfig();
        boolean isSubscriber = NavigaHelper.getInstance().isAdFree();
        return config != null && config.getEnabled() && !isSubscriber;
    }

    /**
     * isProgress true uses the section counter and threshold, false the article ones. Each call
     * with a new position counts one swipe, and every minSwipesCount-th swipe returns true: with
     * 3, positions 1, 2, 3 give false, false, true, and 4, 5, 6 repeat that. A threshold of 0 or
     * less never allows an ad.
     */
    public boolean canShowNow(int pagePosition, boolean isProgress) {
        if (!isEnabled()) return false;

        InterstitialAdsConfig config = getInterstitialAdsConfig();
        int minSwipesCount = isProgress ? config.getMinSwipesInSections() :
                config.getMinSwipesInArticles();

        boolean canShow = false;
        if (config != null && minSwipesCount > 0) {
            if (isProgress) {
                // Swipes that stay on the same page are not counted.
                if (previousSectionsPage == pagePosition) return canShow;
                previousSectionsPage = pagePosition;
                swipesCountInSections = swipesCountInSections + 1;
                if ((swipesCountInSections % minSwipesCount) == 0) {
                    canShow = true;
                }
            } else {
                if (previousArticlesPage == pagePosition) return canShow;
                previousArticlesPage = pagePosition;
                swipesCountInArticles =  swipesCountInArticles + 1;
                if ((swipesCountInArticles % minSwipesCount) == 0) {
                    canShow = true;
                }
            }
        }

        return canShow;
    }

    public void loadInterstitialAd() {
        if (!isEnabled()) return;
    }

    public void showInterstitialAd() {
        if(!isEnabled()) return;
        loadInterstitialAd();
    }

    /**
     * The application must implement IMainApp, and its config object is cast to AppConfig.
     */
    protected InterstitialAdsConfig getInterstitialAdsConfig() {
        IMainApp mainApp = (IMainApp)appContext.getApplicationContext();
        AppConfig appConfig = (AppConfig)mainApp.getConfigManager().getAppConfig();
        return appConfig.getInterstitialAds();
    }
}

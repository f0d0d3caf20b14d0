/*
 * Shows a banner ad in a footer container, either for an article screen or for a section front as
 * chosen by isSection. Each public method first checks enabled(), which needs an enabled footer
 * ads config, a reader who is not ad-free and targeting that is not disabled, and does nothing
 * when any of these fails. refresh releases and clears the old banner, then builds a new one from
 * the configured ad unit, the sizes of the first ad position and merged targeting params.
 * setViewVisibility slides the footer in or out on article screens and toggles it at once on
 * section fronts.
 */
package com.selrator.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdRequestTargets;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.flagship.features.articles.recycler.FooterAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("All")
public class DfpFooterAd implements FooterAd, com.evrerel.flagship.features.sections.FooterAd {

    private Context appContext;
    /**
     * Held weakly so this object does not keep a discarded layout alive; refresh and
     * setViewVisibility stop if it has been cleared.
     */
    private WeakReference<ViewGroup> footerContainerRef;
    /**
     * Set when a slide starts and cleared in the animator's end callback; while it is set, further
     * visibility requests are dropped.
     */
    private volatile boolean isAnimInProgress;
    private boolean isSection;

    public DfpFooterAd(Context appContext, ViewGroup footerContainer, boolean isSection) {
        if (appContext == null || footerContainer == null) {
            throw new IllegalArgumentException("Given(appContext/footerContainer) values are null!");
        }
        this.appContext = appContext;
        this.footerContainerRef = new WeakReference<>(footerContainer);
        this.isSection = isSection;

        // Reserves the ad height before any banner loads; the height is 0 when ads are off.
        int footerAdHeight = getFooterAdHeight();
        footerContainer.setMinimumHeight(footerAdHeight);
        setViewVisibility(true);
    }

    /**
     * Takes the first size of the first position in the article ad sizes, in dp, for both modes,
     * and converts it to pixels: 50 dp at density 2.0 gives 100 px. Needs at least one position
     * holding at least one size.
     */
    public int getFooterAdHeight() {
        if(enabled()){
            AdsConfig adsConfig = getAdsConfig();
            int adHeight = adsConfig.getArticlesAdSizes().get(0).get(0).getH();
            Resources r = appContext.getResources();
            float heightInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        adHeight, r.getDisplayMetrics());
            return (int) heightInPixels;
        } else {
            return 0;
        }
    }

    private AppConfig getAppConfig(){
        IMainApp mainApp = (IMainApp)appContext.getApplicationContext();
        return (AppConfig)mainApp.getConfigManager().getAppConfig();
    }

    private AdsConfig getAdsConfig(){
        return getAppConfig().getFooterAd();
    }

    private boolean enabled(){
        AdsConfig adsConfig = getAdsConfig();
        boolean isSubscriber = NavigaHelper.getInstance().isAdFree();
        // Apps with targeting disabled get no footer ad; the cast requires the application to
        // extend BaseApplication.
        return adsConfig != null && adsConfig.getEnabled() && !isSubscriber
                && !((BaseApplication) appContext.getApplicationContext()).isTargetingDisabled();
    }

    @Override
    public void refresh(String adUnitId) {
        // Passes no content id, so a configured cid target keeps its default value.
        DfpFooterAd.this.refresh(adUnitId, null);
    }

    @Override
    public void refresh(String adUnitId, String cid) {
        if(enabled() == false){
            return;
        }
        AdsConfig adsConfig = getAdsConfig();
        ViewGroup footerContainer = footerContainerRef.get();
        if (footerContainer == null) {
            return;
        }
        // Frees the old banner before its view is taken out of the container.
        release();
        //remove any existing views
        footerContainer.removeAllViews();

        // The given adUnitId is appended to the configured base unit: base "/1/app" with "/news"
        // gives "/1/app/news", and null keeps the base alone.
        String otherParams = adsConfig.getAdUnitId();
        if(adUnitId != null){
            otherParams = otherParams + adUnitId;
        }
        Log.d("Ads", "refresh: AdUnitId - "+otherParams + "   adKey - "+ (adUnitId == null ? "null" : adUnitId));

        List<List<AdDimension>> footerAdSizes = (isSection ? adsConfig.getSectionFrontsAdSizes() :
                adsConfig.getArticlesAdSizes());

        // Position 0 selects the sizes and the offline placeholder of the first ad slot in the
        // chosen list.
        int point = 0;
        List<AdDimension> articlesAdSizesPast = AdsUtil.getAdSizesListOfAdPos(point, footerAdSizes);
        AdRequestTargets adRequestTargets = new AdRequestTargets();
        adRequestTargets.setSimpleCustomTargetsMap(getCustomTargetsMap(isSection, cid));
        int resId = getAppConfig().getOfflineViewResId(footerAdSizes, point, isSection);
        BannerAds bannerAds = new BannerAds
                .Builder(appContext)
                .setAdUnitId(otherParams)
                .setAdSize(articlesAdSizesPast)
                .setAdRequestTargets(adRequestTargets)
                .setOfflineViewResId(resId)
                .build();

        // Add as child view
        View adUnitView = bannerAds.getAdView();
        // BannerAds may return no view; the container then stays empty after the removal above.
        if(adUnitView != null){
            footerContainer.addView(adUnitView);
        }
    }

    @Override
    public void release() {
        if(enabled() == false){
            return;
        }
        ViewGroup footerContainer = footerContainerRef.get();
        BannerAds.releaseChildViews(footerContainer);
    }

    @Override
    public void setViewVisibility(boolean shouldVisible) {
        if(enabled() == false){
            return;
        }
        ViewGroup footerContainer = footerContainerRef.get();
        if(footerContainer == null){
            return;
        }
        // Acts only on a real change, hiding while VISIBLE or showing while GONE; an INVISIBLE
        // container is left as it is.
        if ((shouldVisible == false && footerContainer.getVisibility() == View.VISIBLE)
                || (shouldVisible && footerContainer.getVisibility() == View.GONE)) {
            if (isSection == false) {
                if (!isAnimInProgress) {
                    isAnimInProgress = true;
                    // Hiding slides the footer down by its own height and sets GONE when the 200
                    // ms animation ends; showing slides it back to translation 0.
                    footerContainer
                            .animate()
                            .translationY(shouldVisible ? 0 : footerContainer.getHeight())
                            .setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    footerContainer.setVisibility(shouldVisible ? View.VISIBLE : View.GONE);
                                    isAnimInProgress = false;
                                }
                            });
                    // Made VISIBLE before the slide so the upward movement can be seen; the end
                    // callback sets VISIBLE again.
                    if (shouldVisible) {
                        footerContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Section fronts switch visibility at once, without animation.
                footerContainer.setVisibility(shouldVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Merges the mode's default params first and the common params second, so a common key
     * overrides a mode key of the same name. The cid entry is replaced only if the defaults
     * already define it and contentId is non-empty: defaults {cid=home} with "A1" give cid=A1,
     * with null they keep home, and without a cid key none is added.
     */
    protected Map<String, String> getCustomTargetsMap(boolean isSection, String contentId) {
        Map<String, String> simpleCustomTargetsMap = new HashMap<>();
        AdsConfig adsConfig = getAdsConfig();

        Map<String, String> sectionsAdParams =  (isSection ? adsConfig.getDefaultSectionsAdParams() :
                adsConfig.getDefaultArticlesAdParams());
        if (sectionsAdParams != null && !sectionsAdParams.isEmpty()) {
            simpleCustomTargetsMap.putAll(sectionsAdParams);
        }

        Map<String, String> commonAdParams =  adsConfig.getDefaultCommonAdParams();
        if (commonAdParams != null && !commonAdParams.isEmpty()) {
            simpleCustomTargetsMap.putAll(commonAdParams);
        }
        if (simpleCustomTargetsMap.containsKey("cid") && !TextUtils.isEmpty(contentId))
            simpleCustomTargetsMap.put("cid", contentId);

        return simpleCustomTargetsMap;
    }
}

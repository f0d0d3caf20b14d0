/*
 * Shows one banner ad inside a frame layout, driven by the AdViewInfoImpl values that WlAdInjector
 * produces. bind proceeds only when ads are enabled in the app config, the paywall is not ad-free
 * and targeting is not disabled. It then clears earlier children, builds a BannerAds from the
 * slot's position, key and targeting map, and adds the resulting view. unbind releases those
 * children, and getNetworkExtras is an overridable hook.
 */
package com.selrator.ads.articles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdRequestTargets;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.adsinf.NetworkExtras;
import com.evrerel.adsinf.tracking.IAdTrackerProvider;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.AdViewInfo;

import java.util.List;

public class AdBigBoxView extends FrameLayout implements AdView {

    private boolean isPhone = false;

    public AdBigBoxView(Context context) {
        super(context);
    }

    public AdBigBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBigBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(AdViewInfo adViewInfo) {
        // The application context must implement IMainApp and return a DefaultConfigManager, or
        // these casts throw ClassCastException.
        AppConfig appConfig = ((DefaultConfigManager)((IMainApp)getContext().getApplicationContext()).getConfigManager()).getAppConfig();
        AdsConfig adsConfig = appConfig.getAds();
        final boolean paywallAdFree = NavigaHelper.getInstance().isAdFree();
        // If any check fails, nothing is built and any children already present are left as they
        // are.
        if (adsConfig != null && adsConfig.getEnabled() && !paywallAdFree && !((BaseApplication) getContext().getApplicationContext()).isTargetingDisabled()) {
            // Removing the previous banner first keeps repeated binds from stacking ads in the
            // frame.
            releaseChildView();
            // Only AdViewInfoImpl is accepted; any other AdViewInfo makes this cast throw.
            AdViewInfoImpl info = (AdViewInfoImpl) adViewInfo;
            int adPos = info.getPos();

            String adKey = adsConfig.getAdUnitId();
            // The slot key is appended to the config's unit id, so "abc" plus "xyz" gives
            // "abcxyz"; if either is null, the config id is used unchanged.
            if (adKey != null && info.getAdKey() != null) {
                adKey = adKey + info.getAdKey();
            }

            List<AdDimension> adSizes = null;
            adSizes = AdsUtil.getAdSizesListOfAdPos(adPos, adsConfig.getArticlesAdSizes());
            // When this position has no sizes of its own, the sizes for position 0 are used, but
            // only if the size list exists and is non-empty.
            if (adSizes == null && adsConfig.getArticlesAdSizes() != null && adsConfig.getArticlesAdSizes().size() > 0) {
                adSizes = AdsUtil.getAdSizesListOfAdPos(0, adsConfig.getArticlesAdSizes());
            }

            AdRequestTargets adRequestTargets = new AdRequestTargets();
            adRequestTargets.setSimpleCustomTargetsMap(info.getAdTargetsMap()); // put adslot key-values
            adRequestTargets.setContentUrl(info.getContentUrl());

            // The tracker is optional: null is passed when the application does not implement
            // IAdTrackerProvider.
            IAdTrackerProvider adTrackerProvider = getContext().getApplicationContext() instanceof IAdTrackerProvider ?
                    (IAdTrackerProvider) getContext().getApplicationContext() : null;
            BannerAds bannerAds = new BannerAds.Builder(getContext())
                    .setAdUnitId(adKey)                             // the specific ad unit
                    .setAdSize(adSizes)
                    .setAdRequestTargets(adRequestTargets)
                    .setOfflineViewResId(appConfig.getOfflineViewResId(adsConfig.getArticlesAdSizes(), adPos, true))
                    .showLabel(true)
                    .setAdTrackerProvider(adTrackerProvider)
                    .setNetworkExtras(getNetworkExtras(getContext()))
                    .build();

            View view = bannerAds.getAdView();
            // The builder can yield no view, in which case the frame stays empty.
            if (view != null) {
                addView(view);
            }

        }
    }

    @Override
    public void unbind() {
        // release the ad banner's child views
        releaseChildView();
    }

    public void setIsPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    protected void releaseChildView() {
        BannerAds.releaseChildViews(this);
    }

    /**
     * Subclasses may override this to supply extras for the ad request; this base version hands
     * null to the builder.
     */
    protected NetworkExtras getNetworkExtras(Context context) {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }
}

/*
 * Fills a section-front cell with a banner ad. The factory sets the AdInfo and the listener after
 * inflating the view. bind then checks the config and the reader's state, releases the earlier
 * banner, and works out the slot position, the ad unit path, the sizes and the targeting before it
 * adds the new banner's view as a child. The banner's impression, click and close events are
 * passed on to the listener, and clicks and closes carry the ad unit id. unbind releases the child
 * views, and so does every bind that gets past its checks.
 */
package com.selrator.ads.sections;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.selrator.ads.AdInfo;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdRequestTargets;
import com.evrerel.adsinf.AdStatusListener;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.flagship.features.pagebuilder.AdView;
import com.evrerel.flagship.features.pagebuilder.DynamicContainer;
import com.evrerel.flagship.features.pagebuilder.AdViewListener;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.AdProperties;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Section-front ad slot: binding an {@link AdItem} replaces any banner held with a GAM banner built
 * from the app's ads config and the item's ad properties.
 */
public class AdBigBoxView extends FrameLayout implements AdView, DynamicContainer {
    /**
     * Supplies the ad key and the final targeting overrides; when it is null, the item's
     * commercial node is used and no overrides are applied.
     */
    private AdInfo adInfo;
    /**
     * May stay null; each forwarded ad event checks it first.
     */
    private AdViewListener adViewListener;

    public AdBigBoxView(Context context) {
        super(context);
    }

    public AdBigBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBigBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void setAdViewListener(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    /**
     * Nothing is shown for other items, when ads are off, for ad-free readers or when targeting is
     * disabled.
     */
    @Override
    public void bind(BaseFeatureItem item, boolean hasBorders, boolean isSectionFront, boolean isPrefetch) {
        if (!(item instanceof AdItem)) return;
        Context appContext = getContext().getApplicationContext();
        // The application context has to implement IMainApp with a DefaultConfigManager and also
        // be a BaseApplication, or these casts throw ClassCastException.
        AppConfig appConfig = ((DefaultConfigManager) ((IMainApp) appContext).getConfigManager()).getAppConfig();
        AdsConfig adsConfig = appConfig.getAds();
        if (adsConfig == null || !adsConfig.getEnabled() || NavigaHelper.getInstance().isAdFree()
                || ((BaseApplication) appContext).isTargetingDisabled()) {
            return;
        }
        // Runs only after every check has passed, so an item that shows no ad returns before the
        // old banner is released.
        releaseChildView();
        AdItem adItem = (AdItem) item;
        AdProperties properties = adItem.getProperties();
        // Missing ad properties give position 0; otherwise the item's pos goes through the
        // config's position mappings to a slot index, which then picks the sizes, the offline view
        // and the slot targeting below.
        int adPos = properties == null ? 0 : AdsUtil.getAdPosValueFromPositionMappings(properties.getPos(), adsConfig.getPositionsMappings());

        String adUnitId = adsConfig.getAdUnitId();
        // The key comes from AdInfo when one is set, else from the item's commercial node, and is
        // normalised first: unit "/123/site" with key "news/local/" becomes
        // "/123/site/news/local". An empty key adds nothing, and a null unit or key leaves the
        // unit as configured.
        String adKey = formatCommercialNode(adInfo != null ? adInfo.getAdKey(adItem) : adItem.getCommercialNode());
        if (adUnitId != null && adKey != null) {
            adUnitId = adUnitId + adKey;
        }
        List<List<AdDimension>> adSizes = adsConfig.getSectionFrontsAdSizes();
        AdRequestTargets adRequestTargets = new AdRequestTargets();
        adRequestTargets.setSimpleCustomTargetsMap(getCustomTargetsMap(adPos, adsConfig, properties, getContext()));
        adRequestTargets.setContentUrl(adItem.getPageUrl());
        // Copied to a final local because adUnitId is reassigned above, so the listener reports
        // the full unit id this banner was built with.
        final String adId = adUnitId;
        BannerAds bannerAds = new BannerAds.Builder(getContext())
                .setAdUnitId(adUnitId)
                .setAdSize(AdsUtil.getAdSizesListOfAdPos(adPos, adSizes))
                .setAdRequestTargets(adRequestTargets)
                .setOfflineViewResId(appConfig.getOfflineViewResId(adSizes, adPos, false))
                .showLabel(true)
                .setAdStatusListener(new AdStatusListener() {
                    @Override
                    public void onAdImpression() {
                        if (adViewListener != null) adViewListener.onAdImpression();
                    }

                    @Override
                    public void onAdClicked() {
                        if (adViewListener != null) adViewListener.onAdClicked(adId);
                    }

                    @Override
                    public void onAdClosed() {
                        if (adViewListener != null) adViewListener.onAdClosed(adId);
                    }
                })
                .build();
        // The banner may give no view, and then the cell stays empty.
        View view = bannerAds.getAdView();
        if (view != null) {
            addView(view);
        }
    }

    /**
     * Makes a commercial node an ad unit path suffix: "news/local/" becomes "/news/local". Null
     * and empty nodes stay as they are.
     */
    protected String formatCommercialNode(String commercialNode) {
        if (TextUtils.isEmpty(commercialNode)) {
            return commercialNode;
        }
        // Trimming first keeps trailing spaces from hiding trailing slashes; a node made only of
        // slashes, such as "///", is stripped to "" and comes back as "/".
        String node = commercialNode.trim();
        while (node.endsWith("/")) {
            node = node.substring(0, node.length() - 1);
        }
        return node.startsWith("/") ? node : "/" + node;
    }

    /**
     * Section defaults, then the slot's defaults, then the common ones, then the item's ad
     * properties; the app's AdInfo may finally adjust them.
     */
    protected Map<String, String> getCustomTargetsMap(int slotPosition, AdsConfig adsConfig, AdProperties adProperties, Context context) {
        // Each later putAll overwrites keys set before it, so the item's properties win over the
        // common, slot and section defaults.
        Map<String, String> targets = new HashMap<>();
        if (adsConfig.getDefaultSectionsAdParams() != null) {
            targets.putAll(adsConfig.getDefaultSectionsAdParams());
        }
        List<Map<String, String>> slotParams = adsConfig.getDefaultSectionsAdSlotParams();
        // slotPosition indexes the slot list directly; a position past its end or a null entry
        // adds nothing.
        if (slotParams != null && slotPosition < slotParams.size() && slotParams.get(slotPosition) != null) {
            targets.putAll(slotParams.get(slotPosition));
        }
        if (adsConfig.getDefaultCommonAdParams() != null) {
            targets.putAll(adsConfig.getDefaultCommonAdParams());
        }
        if (adProperties != null) {
            Gson gson = new Gson();
            // The JSON round trip turns the properties object's serialised fields into string
            // pairs; fields Gson leaves out, such as null ones, add no keys.
            Map<String, String> properties = gson.fromJson(gson.toJson(adProperties), new TypeToken<Map<String, String>>() {
            }.getType());
            if (properties != null) {
                targets.putAll(properties);
            }
        }
        if (adInfo != null) {
            // Runs last and gets the map itself, so it can change or remove any value set above.
            adInfo.overrideSectionsAdTargetingParamsIfAny(context, slotPosition, targets, adProperties);
        }
        return targets;
    }

    @Override
    public void unbind() {
        releaseChildView();
    }

    protected void releaseChildView() {
        // Called on unbind and again before each new banner is added.
        BannerAds.releaseChildViews(this);
    }

    @Override
    public View getView() {
        return this;
    }
}

/*
 * Binds a big-box ad slot in a section front. Items that are not AdItem, and users who are
 * ad-free, leave the view untouched. When ads and the getAdsA9() config are both on, it maps the
 * item's pos to an index, appends the formatted commercial key to the ad unit id, and picks the
 * first size, slot UUID and targeting for that index. It then inflates the labelled wrapper and
 * shows an offline placeholder or sends a request through A9AdUtil, forwarding isPrefetch. With
 * the getAdsA9() config off, it calls the superclass bind, and the container tag lets
 * releaseChildView clear the old ad on rebind.
 */
package com.dorbeza.ads.sections;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorbeza.R;
import com.dorbeza.ads.A9AdUtil;
import com.dorbeza.config.AdsA9SlotUUIDType;
import com.dorbeza.config.AppConfig;
import com.main.paywall.util.NavigaHelper;
import com.selrator.IMainApp;
import com.selrator.ads.AdInfo;
import com.selrator.ads.sections.AdBigBoxView;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.adsinf.PositionsMappings;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.AdProperties;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;

import java.util.List;
import java.util.Map;

/**
 * Class for LatAdBigbox view
 */
public class LatAdBigBoxView extends AdBigBoxView {

    /**
     * When this is null the commercial key comes straight from the item's getCommercialNode().
     */
    private AdInfo adInfo;

    public LatAdBigBoxView(Context context) {
        super(context);
    }

    public LatAdBigBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatAdBigBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Load a9 or dfp ad depending on the properties of the ad
     * @param baseFeatureItem
     */
    @Override
    public void bind(BaseFeatureItem baseFeatureItem, boolean hasBorders, boolean isSectionFront, boolean isPrefetch) {

        // This guard comes before the AdItem cast further down.
        if (!(baseFeatureItem instanceof AdItem)) return;

        AppConfig globalConfig =
                (AppConfig) ((DefaultConfigManager) ((IMainApp) getContext().getApplicationContext()).getConfigManager()).getAppConfig();
        AdsConfig sectionsAdsConfig = globalConfig.getAds();

        // The ad-free check runs after the config is read but before any view change, so ad-free
        // users keep whatever the view already shows.
        if (NavigaHelper.getInstance().isAdFree()) {
            return;
        }

        if (sectionsAdsConfig != null && sectionsAdsConfig.getEnabled()) {

            if (globalConfig.getAdsA9() != null && globalConfig.getAdsA9().getEnabled()) {
                releaseChildView();
                String adId = sectionsAdsConfig.getAdUnitId();
                // Stays 0 when the item has no properties, so size, slot UUID and offline layout
                // all come from position index 0.
                int posValue = 0;


                AdItem adItem = (AdItem) baseFeatureItem;
                AdProperties adProperties = adItem.getProperties();

                //append commercial key to ad id of this item if it is valid
                if (adProperties != null) {
                    posValue = AdsUtil.getAdPosValueFromPositionMappings(adProperties.getPos(), sectionsAdsConfig.getPositionsMappings());

                    String adKey = adInfo != null ? adInfo.getAdKey(adItem) : adItem.getCommercialNode();
                    // The key passes through formatCommercialNode before appending; an empty id or
                    // empty formatted key leaves adId unchanged.
                    adKey = formatCommercialNode(adKey);

                    if (!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(adKey)) {
                        adId += adKey;
                    }
                }

                // Only the first dimension is used; with a null or empty list the request and slot
                // lookup use 0x0.
                List<AdDimension> a9Sizes = AdsUtil.getAdSizesListOfAdPos(posValue, sectionsAdsConfig.getSectionFrontsAdSizes());
                int width = 0;
                int height = 0;
                if (a9Sizes != null && a9Sizes.size() > 0) {
                    width = a9Sizes.get(0).getW();
                    height = a9Sizes.get(0).getH();
                }
                String slotUuid = globalConfig.getAdsA9().getSlotUuid(AdsA9SlotUUIDType.SECTION, width, height);
                // Targeting is built from the item's properties, and the pos entry is resolved
                // through the same position mappings used above.
                Map<String, String> dfpTargetsMap = getCustomTargetsMap(sectionsAdsConfig, adProperties, getContext());
                String pageUrl = adItem.getPageUrl();
                int offlineViewResId = globalConfig.getOfflineViewResId(sectionsAdsConfig.getSectionFrontsAdSizes(), posValue, false);

                LayoutInflater inflater = LayoutInflater.from(getContext());
                // inflate returns this view itself, so the container lookup searches this view's
                // subtree.
                ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.ad_label_wrapper, this, true);
                ViewGroup container = (ViewGroup) rootLayout.findViewById(R.id.ad_container);
                this.setTag(R.id.ad_container, container);

                if (!AdsUtil.hasEnoughScreenWidthForAdSizes(getContext(), sectionsAdsConfig.getSectionFrontsAdSizes(), posValue)
                        || slotUuid == null) {
                    // If there is not enough width to show the A9 ad return empty layout
                    // or slotUUID is not set
                    A9AdUtil.setOfflineAdView(container, offlineViewResId);
                } else {
                    // Unlike the article view, the caller's isPrefetch flag is forwarded to the
                    // request.
                    A9AdUtil.sendA9DtbAdRequest(getContext(), width, height, slotUuid, adId,
                            dfpTargetsMap, pageUrl, container, isPrefetch, offlineViewResId,
                            globalConfig.getAdsA9().getEnableSampleTestIds());
                }
            } else {
                super.bind(baseFeatureItem, hasBorders, isSectionFront, isPrefetch); //load GAM ad
            }
        }

    }

    /**
     * Starts from the superclass map built with 0 as its first argument, then recomputes the index
     * from the properties' pos. If the mapping at that index has posToSend "bb2", "pos" becomes
     * "bb2", replacing any value the superclass set. A non-null empty string is still put, and the
     * index must be valid for the mappings list.
     */
    protected Map<String, String> getCustomTargetsMap (AdsConfig adsConfig, AdProperties adProperties, Context context) {
        Map<String, String> dfpTargetsMap = super.getCustomTargetsMap(0, adsConfig, adProperties, context);
        if (dfpTargetsMap != null) {
            int posValue = AdsUtil.getAdPosValueFromPositionMappings(adProperties.getPos(), adsConfig.getPositionsMappings());

            //Custom target - pos
            List<PositionsMappings> positionsMappings = adsConfig.getPositionsMappings();
            String posToSend = positionsMappings.get(posValue).getPosToSend();
            if (posToSend != null) dfpTargetsMap.put("pos", posToSend);
        }
        return dfpTargetsMap;
    }

    /**
     * A missing tag or a non-ViewGroup tag means there is nothing to release.
     */
    @Override
    protected void releaseChildView(){
        Object container = this.getTag(R.id.ad_container);
        if (container instanceof ViewGroup) {
            BannerAds.releaseChildViews((ViewGroup) container);
        }
    }


}

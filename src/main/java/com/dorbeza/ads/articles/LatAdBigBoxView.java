/*
 * Binds an article-page big-box ad slot. On bind it reads the app config from the application's
 * config manager. If ads are off it does nothing. If the getAdsA9() config is off it defers to the
 * superclass bind. Otherwise it releases the previous ad, builds the ad unit id, size, slot UUID
 * and "pos" targeting for the item's position, and inflates a labelled wrapper into this view. It
 * then shows an offline placeholder, stops early on a Teads slot-param match, or sends a request
 * through A9AdUtil. The wrapper's container is kept as a view tag so releaseChildView can find it
 * on the next bind.
 */
package com.dorbeza.ads.articles;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.ads.A9AdUtil;
import com.dorbeza.config.AdsA9SlotUUIDType;
import com.dorbeza.config.AppConfig;
import com.dorbeza.config.TeadsAds;
import com.selrator.IMainApp;
import com.selrator.ads.articles.AdBigBoxView;
import com.selrator.ads.articles.AdViewInfoImpl;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.adsinf.PositionsMappings;
import com.evrerel.flagship.features.articles.AdViewInfo;

import java.util.List;
import java.util.Map;

public class LatAdBigBoxView extends AdBigBoxView {

    private static final String TAG = "LatAdBigBoxView";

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
     * When getAds() is null or disabled the method returns without touching this view, so nothing
     * is released or inflated.
     */
    @Override
    public void bind(AdViewInfo bigBoxAdViewInfo) {
        // The cast chain needs an application context that implements IMainApp, a config manager
        // that is a DefaultConfigManager and a config that is an AppConfig; otherwise a
        // ClassCastException is thrown here.
        AppConfig globalConfig =
                (AppConfig) ((DefaultConfigManager) ((IMainApp) getContext().getApplicationContext()).getConfigManager()).getAppConfig();
        AdsConfig articlesAdsConfig = globalConfig.getAds();

        if (articlesAdsConfig != null && articlesAdsConfig.getEnabled()) {
            if (globalConfig.getAdsA9() != null && globalConfig.getAdsA9().getEnabled()) {
                // This must run before the new wrapper is inflated, because it reads the container
                // tag left by the previous bind, so a recycled view releases its old ad first.
                releaseChildView();
                // Assumes the caller always passes an AdViewInfoImpl; any other AdViewInfo
                // implementation throws a ClassCastException.
                AdViewInfoImpl adViewInfo = (AdViewInfoImpl) bigBoxAdViewInfo;
                int posValue = adViewInfo.getPos();
                String adId = articlesAdsConfig.getAdUnitId();

                // Since an ad request is sent when RecyclerView binds the ad,
                // append the right commercial key to the ad id
                if (adId != null && adViewInfo.getAdKey() != null) {
                    // For example, a unit id "/1/app" and key "/sports" give "/1/app/sports"; if
                    // either is null the id is used unchanged.
                    adId += adViewInfo.getAdKey();
                }

                // Only the first size configured for this position is used; with a null or empty
                // list, width and height stay 0 and getSlotUuid is asked for a 0x0 slot.
                List<AdDimension> a9Sizes = AdsUtil.getAdSizesListOfAdPos(posValue, articlesAdsConfig.getArticlesAdSizes());
                int width = 0;
                int height = 0;
                if (a9Sizes != null && a9Sizes.size() > 0) {
                    width = a9Sizes.get(0).getW();
                    height = a9Sizes.get(0).getH();
                }
                String slotUuid = globalConfig.getAdsA9().getSlotUuid(AdsA9SlotUUIDType.ARTICLE, width, height);
                // The returned map is the same instance as adViewInfo.getAdTargetsMap(), now with
                // "pos" set, or null when that map was null.
                Map<String, String> dfpTargetsMap = getCustomTargetsMap(articlesAdsConfig,
                        adViewInfo.getAdTargetsMap(), posValue);
                String articleUrl = adViewInfo.getContentUrl();
                int offlineViewResId = globalConfig.getOfflineViewResId(articlesAdsConfig.getArticlesAdSizes(), posValue, true);


                LayoutInflater inflater = LayoutInflater.from(getContext());
                // With attachToRoot true, inflate returns the root, so rootLayout is this view and
                // both lookups search its whole subtree.
                ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.ad_label_wrapper, this, true);
                ViewGroup container = (ViewGroup) rootLayout.findViewById(R.id.ad_container);
                TextView label = (TextView) rootLayout.findViewById(R.id.ad_label_view);
                // Saved under the container id so releaseChildView can reach it without holding a
                // field.
                this.setTag(R.id.ad_container, container);

                if (!AdsUtil.hasEnoughScreenWidthForAdSizes(getContext(), articlesAdsConfig.getArticlesAdSizes(), posValue)
                        || slotUuid == null) {
                    // If there is not enough width to show the A9 ad return empty layout
                    // or slotUUID is not set
                    A9AdUtil.setOfflineAdView(container, offlineViewResId);
                } else {
                    TeadsAds teadsAds = globalConfig.getTeadsAds();
                    // Teads matching is skipped entirely when the app reports targeting disabled;
                    // this cast needs the application to be a LatApp.
                    if (teadsAds != null && teadsAds.getEnabled() && !((LatApp) getContext().getApplicationContext()).isTargetingDisabled()) {
                        int placeId = teadsAds.getPlaceId();
                        List<Map<String, String>> teadsSlotParams = teadsAds.getTeadsAdSlotParams();
                        boolean hasAllTargets = getCustomTeadsTargetsMap(articlesAdsConfig, teadsSlotParams, posValue);
                        // When a Teads slot param matches, the label is hidden and the method
                        // returns before any request is sent, so this method puts nothing into the
                        // container.
                        if (hasAllTargets) {
                            // Hide the label when the Teads slot params match the article slot params
                            label.setVisibility(View.GONE);
                            return;
                        }
                    }

                    // The request carries the first size, the slot UUID, the extended ad id, the
                    // targeting map with "pos", the article URL, the offline layout id and the
                    // sample-test-id flag from the A9 config.
                    A9AdUtil.sendA9DtbAdRequest(getContext(), width, height, slotUuid, adId,
                            dfpTargetsMap, articleUrl, container, false, offlineViewResId,
                            globalConfig.getAdsA9().getEnableSampleTestIds());
                }
            } else {
                super.bind(bigBoxAdViewInfo); //load GAM ad
            }
        }
    }

    /**
     * Looks the position up by list index, so pos must be a valid index into
     * getPositionsMappings(). A mapping at index 2 whose posToSend is "bb3" sets "pos" to "bb3",
     * overwriting any earlier value. A null or empty posToSend leaves the map as it was.
     */
    protected Map<String, String> getCustomTargetsMap (AdsConfig adsConfig, Map<String, String> adTargetsMap, int pos) {
        List<PositionsMappings> positionsMappings = adsConfig.getPositionsMappings();
        String posToSend = positionsMappings.get(pos).getPosToSend();
        if (adTargetsMap != null) {
            //Custom target - pos
            if (!TextUtils.isEmpty(posToSend)) adTargetsMap.put("pos", posToSend);
        }
        return adTargetsMap;
    }

    /**
     * Checks the Teads slot params against the default article slot params
     * @param adsConfig AdsConfig object
     * @param adSlotParams Custom slot params for Teads ad
     * @param pos index into the default article slot params
     * @return true if any Teads slot param matches
     */
    protected boolean getCustomTeadsTargetsMap(AdsConfig adsConfig,
                                               List<Map<String,String>> adSlotParams, int pos) {

        //  Returns true as soon as one entry of the Teads slot params matches the
        //  corresponding value in "defaultArticlesAdSlotParams" at this position.

        if (adsConfig.getDefaultArticlesAdSlotParams() != null
                && !adsConfig.getDefaultArticlesAdSlotParams().isEmpty()) {
            // A pos past the end of the default slot params returns false instead of throwing.
            if (pos < adsConfig.getDefaultArticlesAdSlotParams().size()) {
                Map<String, String> slotParams = adsConfig.getDefaultArticlesAdSlotParams().get(pos);
                // adSlotParams must be non-null once default slot params exist at this position,
                // since it is iterated without a check.
                for (Map<String, String> condition: adSlotParams) {
                    for (Map.Entry<String, String> entry : condition.entrySet()) {
                        // A single key is enough: defaults {"tile":"3"} against a condition
                        // {"tile":"3","x":"1"} return true on "tile" even though "x" is missing
                        // from the defaults.
                        if (slotParams.get(entry.getKey()) != null && slotParams.get(entry.getKey()).equals(entry.getValue())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when no container tag was stored yet or the tag is not a ViewGroup, which is
     * the case before the first getAdsA9() bind.
     */
    @Override
    protected void releaseChildView(){
        Object container = this.getTag(R.id.ad_container);
        if (container instanceof ViewGroup) {
            BannerAds.releaseChildViews((ViewGroup) container);
        }
    }

}

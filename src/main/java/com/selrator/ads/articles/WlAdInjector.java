/*
 * Works out where ads go inside an article and what each slot carries, then supplies the views
 * that display them. getAdPositions returns a SparseArray keyed by insertion index in the
 * article's item list: an optional header ad at 0, inline ads after every so many text paragraphs,
 * and an optional footer at the item count. Each value is an AdViewInfoImpl whose targeting map
 * comes from getAdTargetMap. getAdView inflates the AdBigBoxView that later binds to one of those
 * values. Nothing is placed when ads are disabled or the paywall reports ad-free.
 */
package com.selrator.ads.articles;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.main.paywall.util.NavigaHelper;
import com.selrator.IMainApp;
import com.selrator.ads.AdInfo;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.selrator.maincontroller.R;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.AdsUtil;
import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.AdViewInfo;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.models.TextItem;
import com.evrerel.flagship.features.sections.SectionApplication;
import com.evrerel.flagship.json.AdsAdditionalProperties;
import com.evrerel.flagship.json.NativeArticle;
import com.evrerel.flagship.json.NativeContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WlAdInjector implements AdInjector {

    private final LayoutInflater inflater;
    private final boolean isPhone;
    private AdInfo adInfo;
    private String sectionsAdKey;
    private Context mContext;

    public WlAdInjector(final Context context, boolean isPhone, AdInfo adInfo, String adKey) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.isPhone = isPhone;
        this.adInfo = adInfo;
        this.sectionsAdKey = adKey;
    }

    @Override
    public SparseArray<AdViewInfo> getAdPositions(ArticleModel articleModel) {
        SparseArray<AdViewInfo> adPositions = new SparseArray<>(1);
        final AppConfig config = ((DefaultConfigManager)((IMainApp)inflater.getContext().getApplicationContext())
                        .getConfigManager()).getAppConfig();
        AdsConfig adsConfig = config.getAds();

        final boolean paywallAdFree = NavigaHelper.getInstance().isAdFree();
        // When ads are off or the paywall is ad-free, the empty array is returned and the article
        // gets no ad slots.
        if(adsConfig != null && adsConfig.getEnabled() && !paywallAdFree) {
            String defaultAdKey = new String();

            // read the ad properties from the article source
            Object source = articleModel.getSource();
            AdsAdditionalProperties properties = null;   // this is an object used to get target properties from the article
            String contentUrl = null;
            String slugId = null;
            // Article-level URL, slug and extra properties are read only from NativeArticle or
            // NativeContent sources; for any other source they stay null and the key keeps its
            // initial value.
            if (source != null && (source instanceof NativeArticle || source instanceof NativeContent)) {
                NativeContent article = (NativeContent) source;
                properties = article.getAdsAdditionalProperties();
                article.getType();
                contentUrl = article.getContentUrl();
                defaultAdKey = article.getAdKey();
                slugId = article.getSlugId();
            }

            // the AdInfo, if any, supplies the ad key
            if (adInfo != null)
                defaultAdKey = adInfo.getAdKey(articleModel);

            // Precedence: the section key first, then AdInfo's key, then the article's own key.
            String adKey = sectionsAdKey != null ? sectionsAdKey : defaultAdKey;
            int firstAdAfterNBlocks = adsConfig.getMinTextParagraphsForFirstAd();
            int eachNthAdByMNBlocks = adsConfig.getMinTextParagraphsBetweenAds();
            int maxAds = adsConfig.getMaxNumberOfAdsPerArticle();
            // A maximum of zero or less disables every slot, the footer included.
            if (maxAds > 0) {
                // ad position index; the header ad, when enabled, takes position zero
                int adPosIndex = 0;

                // The header consumes index 0 whenever it is enabled: even when the width check
                // fails, inline ads still start at position 1.
                if (adInfo != null && adInfo.isHeaderAdEnabled(isPhone)) {
                    if (AdsUtil.hasEnoughScreenWidthForAdSizes(inflater.getContext(), adsConfig.getArticlesAdSizes(), 0)
                            || adInfo.canInjectAdsWithoutDeviceWidthConstraintInArticles()) {
                        // make sure the device is wide enough to display the ad - the following is to display the header ad
                        String adPosKey = AdsUtil.getAdPosKeyFromPositionMappings(0, adsConfig.getPositionsMappings());
                        AdViewInfo.AdType type = AdViewInfo.AdType.INLINE;
                        adPositions.put(0, new AdViewInfoImpl(0, adKey,
                                getAdTargetMap(0, adsConfig, adPosKey, slugId, properties), contentUrl, type.ordinal())); // header ad is set to position zero
                    }
                    adPosIndex = 1;
                }
                if (adPosIndex < maxAds) {
                    // maxBlocks is the running text-paragraph count at which the next inline ad
                    // goes. For example, first=2 and between=3 give 3, so ads follow the 3rd, 6th
                    // and 9th text paragraphs; with first at 0 or less, the spacing is used from
                    // the start.
                    int maxBlocks = firstAdAfterNBlocks > 0 ? firstAdAfterNBlocks + 1 : eachNthAdByMNBlocks;
                    if (maxBlocks > 0) {
                        List<ArticleModelItem> items = articleModel.getItems();
                        // This size check counts all items, not just text, so it only rules out
                        // articles too short to ever reach the first target.
                        if (items != null && maxBlocks <= items.size()) {
                            int counter = 0;
                            for (int i = 0; i < items.size(); i++) {
                                // Kickers are text items but do not count as paragraphs.
                                if ((items.get(i) instanceof TextItem) && !(items.get(i) instanceof KickerModel)) {
                                    counter++;
                                    if (maxBlocks == counter) {
                                        // A slot that fails the width check is skipped but still
                                        // consumes its position index, so later ads keep their
                                        // configured positions.
                                        if (AdsUtil.hasEnoughScreenWidthForAdSizes(inflater.getContext(), adsConfig.getArticlesAdSizes(), adPosIndex) ||
                                                (adInfo != null && adInfo.canInjectAdsWithoutDeviceWidthConstraintInArticles())) {
                                            // make sure the device is wide enough to display the ad
                                            String adPosKey = AdsUtil.getAdPosKeyFromPositionMappings(adPosIndex, adsConfig.getPositionsMappings());
                                            AdViewInfo.AdType type = AdViewInfo.AdType.INLINE;
                                            // the last slot is left to the footer ad when it is enabled
                                            if (adPosIndex == maxAds - 1 && adsConfig.getEnableInlineFooterAdInArticles() != null && adsConfig.getEnableInlineFooterAdInArticles())
                                                break;

                                            // Key i+1 places the ad right after the paragraph that
                                            // reached the count. Trace with maxAds 3, header on,
                                            // first=2 and between=3: position 1 goes after the 3rd
                                            // text paragraph and position 2 after the 6th, unless
                                            // the footer is enabled, in which case the loop stops
                                            // before position 2.
                                            adPositions.put(i+1, new AdViewInfoImpl(adPosIndex, adKey,
                                                    getAdTargetMap(adPosIndex, adsConfig, adPosKey, slugId, properties), contentUrl, type.ordinal()));
                                        }
                                        adPosIndex++;
                                        maxBlocks += eachNthAdByMNBlocks;
                                    }
                                }
                                // The loop stops once maxAds slots are used; with zero or negative
                                // spacing, maxBlocks never grows past the counter, so only one
                                // inline ad is placed.
                                if (adPosIndex == maxAds || (eachNthAdByMNBlocks <= 0 && counter >= maxBlocks)) break;
                            }
                        }
                    }
                }
                // The footer is keyed by the item count so it lands after the last item. It is
                // added whatever number of inline ads was placed, as long as maxAds is positive
                // and the article has items.
                if (adsConfig.getEnableInlineFooterAdInArticles() != null && adsConfig.getEnableInlineFooterAdInArticles()) {
                    // A missing or empty mapping list gives 0 here.
                    int lastFooteradPosIndex = adsConfig.getPositionsMappings() != null && !adsConfig.getPositionsMappings().isEmpty() ? adsConfig.getPositionsMappings().size() - 1 : 0; // footer ad uses the last position mapping
                    String adPosKey = AdsUtil.getAdPosKeyFromPositionMappings(lastFooteradPosIndex, adsConfig.getPositionsMappings());
                    List<ArticleModelItem> items = articleModel.getItems();
                    if (items != null && items.size() > 0) {
                        int footerpos = items.size();
                        AdViewInfo.AdType type = AdViewInfo.AdType.INLINE_FOOTER;
                        adPositions.put(footerpos, new AdViewInfoImpl(lastFooteradPosIndex, adKey,
                                getAdTargetMap(lastFooteradPosIndex, adsConfig, adPosKey, slugId, properties), contentUrl, type.ordinal()));
                    }
                }
            }
        }
        return adPositions;
    }

    // Take no action for existing and new articles
    @Override
    public SparseArray<AdViewInfo> getAdPositions(ArticleModel articleModel, List<Object> dfpAdView) {
        return new SparseArray<>();
    }

    /**
     * Inflates without attaching to the parent, leaving insertion to the caller; the layout's root
     * must be an AdBigBoxView, or the cast throws.
     */
    @Override
    public AdView getAdView(int position, ViewGroup parent) {
        // Inflate the big box ad layout
        final AdBigBoxView adView = (AdBigBoxView) inflater.inflate(R.layout.article_ad_big_box, parent, false);
        adView.setIsPhone(isPhone);
        return adView;
    }

    @Override
    public boolean shouldSuppressAds() {
        // Suppression is decided by the application when it is a SectionApplication; any other
        // application never suppresses.
        if (mContext.getApplicationContext() instanceof SectionApplication) {
            return ((SectionApplication)mContext.getApplicationContext()).shouldSuppressAds();
        } else {
            return false;
        }
    }

    /**
     * Builds the targeting map by layering sources, with later ones overwriting earlier keys:
     * article defaults, the slot's entry at adslotPosition, common params, the article's extra
     * properties, then AdInfo's overrides. For example, defaults {a=1} and common {a=2} give a=2.
     */
    private Map<String, String> getAdTargetMap(int adslotPosition, AdsConfig adsConfig, String adPosKey, String slugId, AdsAdditionalProperties properties) {
        Map<String,String> adTargetMap = new HashMap<>();

        // default article params, then the slot's params, then the common params
        Map<String, String> articlesAdParams = adsConfig.getDefaultArticlesAdParams();
        if (articlesAdParams != null && !articlesAdParams.isEmpty()) {
            adTargetMap.putAll(articlesAdParams);
        }
        List<Map<String, String>> articlesAdSlotParams = adsConfig.getDefaultArticlesAdSlotParams();
        if (articlesAdSlotParams != null && articlesAdSlotParams.size() > 0) {
            // Positions beyond the end of the slot-params list get no slot-specific params.
            if (adslotPosition < articlesAdSlotParams.size()) {
                Map<String, String> params = articlesAdSlotParams.get(adslotPosition);
                if (params != null && !params.isEmpty()) {
                    adTargetMap.putAll(params);
                }
            }
        }
        Map<String, String> allSlotCommonAdParams = adsConfig.getDefaultCommonAdParams();
        if (allSlotCommonAdParams != null && !allSlotCommonAdParams.isEmpty()) {
            adTargetMap.putAll(allSlotCommonAdParams);
        }
        try {
            Gson gson = new Gson();
            // The properties object becomes a flat string map through a JSON round trip; null
            // properties serialize to "null", which parses back to null and is skipped.
            String jsonString = gson.toJson(properties);
            if (!TextUtils.isEmpty(jsonString)) {
                Map<String, String> map = gson.fromJson(jsonString, new TypeToken<Map<String, String>>() {
                }.getType());
                if (map != null && !map.isEmpty()) {
                    adTargetMap.putAll(map);
                }
            }
        } catch (Exception e) {
            // properties that can't be converted are skipped
        }

        if (adInfo != null) {
            // This runs after every other source, so whatever it does to the map is not
            // overwritten here.
            adInfo.overrideArticlesAdTargetingParamsIfAny(inflater.getContext(), adslotPosition, adTargetMap, properties, adPosKey, slugId);
        }

        return adTargetMap;
    }
}

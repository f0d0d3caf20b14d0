/*
 * Contract for app-specific ad settings: the ad key of an article or of a section ad item, whether
 * the article header ad is on, whether article ads may skip the device-width check, and hooks that
 * adjust ad targeting.
 */
package com.selrator.ads;

import android.content.Context;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.AdProperties;
import com.evrerel.flagship.json.AdsAdditionalProperties;

import java.util.Map;

public interface AdInfo {
    String getAdKey(ArticleModel itemSource);
    String getAdKey(AdItem data);
    boolean isHeaderAdEnabled(boolean defaultReturn);
    boolean canInjectAdsWithoutDeviceWidthConstraintInArticles();
    /**
     * These hooks return nothing, so any adjustment has to be written into the given targets map.
     */
    void overrideSectionsAdTargetingParamsIfAny(Context appContext, int itemViewType,
                                                Map<String, String> targets, AdProperties adProperties);
    void overrideArticlesAdTargetingParamsIfAny(Context appContext, int itemViewType,
                                                Map<String, String> targets,
                                                AdsAdditionalProperties adsProperties, String adKey,
                                                String variation);
}

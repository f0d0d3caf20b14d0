/*
 * Supplies app-specific ad settings to the AdInfoStub base. The article and section targeting
 * overrides do nothing. Ad keys come from a section item's commercial node or from a native
 * article's own key. Ad injection without a width constraint and header ads are always reported as
 * enabled.
 */
package com.dorbeza.ads;

import android.content.Context;

import com.selrator.ads.AdInfoStub;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.AdProperties;
import com.evrerel.flagship.json.AdsAdditionalProperties;
import com.evrerel.flagship.json.NativeArticle;

import java.util.Map;

public class AdInfoImpl extends AdInfoStub {

    public AdInfoImpl(Context ctx) {
        super(ctx);
    }

    @Override
    public void overrideArticlesAdTargetingParamsIfAny(Context context,
                                                       int pageIndex,
                                                       Map<String, String> targetingParams,
                                                       AdsAdditionalProperties mAdAdditionalProperties, String section, String subsection) {
        //not implemented for this app
    }

    @Override
    public void overrideSectionsAdTargetingParamsIfAny(Context context,
                                                       int position,
                                                       Map<String, String> targetingParams,
                                                       AdProperties mAdAdditionalProperties) {

        //not implemented for this app
    }

    @Override
    public String getAdKey(AdItem adItem) {
        // A null ad item gives an empty key rather than null.
        return adItem != null ? adItem.getCommercialNode() : "";
    }

    @Override
    public String getAdKey(ArticleModel articleModel) {
        // A source that is null or not a NativeArticle gives an empty key. The articleModel itself
        // must be non-null.
        Object object = articleModel.getSource();
        if (object != null && object instanceof NativeArticle) {
            return ((NativeArticle) object).getAdKey();
        }
        return "";
    }

    @Override
    public boolean canInjectAdsWithoutDeviceWidthConstraintInArticles() {
        // Returns true unconditionally, so articles get ads whatever the device width.
        return true;
    }

    @Override
    public boolean isHeaderAdEnabled(boolean flag) {
        // The flag argument is ignored, and header ads are always enabled.
        return true;
    }
}

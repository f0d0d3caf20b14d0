/*
 * Base AdInfo that reads ad keys from the section ad item or from the article's native source, and
 * decides the header ad from the app's ads config and the reader's ad-free status. Both targeting
 * hooks leave the map as it is, and ads are never injected without the device-width check.
 */
package com.selrator.ads;

import android.content.Context;

import com.main.paywall.util.NavigaHelper;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.AdProperties;
import com.evrerel.flagship.json.AdsAdditionalProperties;
import com.evrerel.flagship.json.NativeArticle;
import com.evrerel.flagship.json.NativeContent;

import java.util.Map;

public class AdInfoStub implements AdInfo {

    protected Context appContext;

    public AdInfoStub(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public String getAdKey(AdItem item) {
        if(item instanceof AdItem){
            return item.getCommercialNode();
        }
        return "";
    }

    @Override
    public String getAdKey(ArticleModel articleModel) {
        // Only a native article or native content source carries an ad key; any other source, or
        // none, gives an empty string.
        Object sourceObject = articleModel.getSource();
        if(sourceObject != null && (sourceObject instanceof NativeArticle || sourceObject instanceof NativeContent)){
            return ((NativeContent) sourceObject).getAdKey();
        }
        return "";
    }

    @Override
    public boolean isHeaderAdEnabled(boolean defaultReturn) {
        // Assumes the application is an IMainApp whose config manager is a DefaultConfigManager;
        // either cast throws otherwise.
        IMainApp mainApp = (IMainApp)appContext.getApplicationContext();
        DefaultConfigManager configManager = (DefaultConfigManager) mainApp.getConfigManager();
        AppConfig appConfig = configManager.getAppConfig();
        AdsConfig adsConfig = appConfig.getAds();
        boolean isSubscriber = NavigaHelper.getInstance().isAdFree();

        // The config flag is a Boolean, so null counts as off; the header ad shows only when it is
        // true and the reader is not ad-free.
        if(adsConfig != null && adsConfig.getEnableHeaderAdInArticles() != null &&
                adsConfig.getEnableHeaderAdInArticles() && !isSubscriber){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean canInjectAdsWithoutDeviceWidthConstraintInArticles() {
        return false;
    }

    /**
     * Leaves targets unchanged.
     */
    @Override
    public void overrideSectionsAdTargetingParamsIfAny(Context appContext, int itemViewType, Map<String, String> targets, AdProperties adProperties) {
    }

    /**
     * Leaves targets unchanged.
     */
    @Override
    public void overrideArticlesAdTargetingParamsIfAny(Context appContext, int itemViewType, Map<String, String> targets, AdsAdditionalProperties adsProperties, String adKey, String variation) {
    }

}

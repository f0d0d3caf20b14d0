/*
 * A FrameLayout that acts as the 300x250 ad page inside the photo gallery. bind reads the app's ad
 * and A9 configuration, builds the ad unit id from the configured unit plus the article's ad key,
 * and requests an ad into this view. unbind releases the loaded children again when the pager
 * destroys the page.
 */
package com.dorbeza.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorbeza.R;
import com.dorbeza.ads.A9AdUtil;
import com.dorbeza.config.AdsA9Config;
import com.dorbeza.config.AdsA9SlotUUIDType;
import com.dorbeza.config.AppConfig;
import com.selrator.IMainApp;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.AdViewInfo;

import java.util.Collections;

public class AdGalleryView extends FrameLayout implements AdView {

    private static final int AD_WIDTH = 300;
    private static final int AD_HEIGHT = 250;

    public AdGalleryView(Context context) {
        super(context);
    }

    public AdGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(AdViewInfo adInfo) {
        // Any AdViewInfo other than AdGalleryViewInfo causes a ClassCastException here.
        AdGalleryViewInfo viewInfo = (AdGalleryViewInfo) adInfo;

        AppConfig appConfig = ((AppConfig) ((IMainApp) getContext().getApplicationContext()).getConfigManager().getAppConfig());
        AdsConfig adsConfig = appConfig.getAds();
        AdsA9Config adsA9Config = appConfig.getAdsA9();
        String uuid = adsA9Config.getSlotUuid(AdsA9SlotUUIDType.GALLERY, AD_WIDTH, AD_HEIGHT);
        // A plain string concatenation of the configured unit id and the article's ad key.
        String gamId = adsConfig.getAdUnitId() + viewInfo.getAdKey();
        String pageUrl = viewInfo.getPageUrl();



        // With no A9 slot configured for the gallery size, no request is made and the page stays
        // empty.
        if (uuid != null) {
            A9AdUtil.sendA9DtbAdRequest(getContext(), AD_WIDTH, AD_HEIGHT,uuid, gamId, Collections.<String, String>emptyMap(), pageUrl, this, false, R.drawable.default_ad_300x250, adsA9Config.getEnableSampleTestIds());
        }
    }

    @Override
    public void unbind() {
        BannerAds.releaseChildViews(this);
    }

    @Override
    public View getView() {
        return this;
    }
}

/*
 * Gives the shared code this app's search URL from its AppConfig and returns article URLs
 * unchanged. The constructor casts the application context to IMainApp, so the application class
 * must implement it.
 */
package com.dorbeza.mainapp;

import android.content.Context;

import com.dorbeza.config.AppConfig;
import com.selrator.IMainApp;
import com.selrator.UrlHelper;

public class UrlHelperImpl implements UrlHelper {
    private final IMainApp app;

    public UrlHelperImpl(Context baseContext) {
        this.app = (IMainApp) baseContext.getApplicationContext();
    }

    @Override
    public String getSearchUrl() {
        AppConfig appConfig = (AppConfig) app.getConfigManager().getAppConfig();
        return appConfig.getSearchUrl();
    }

    @Override
    public String getNormalizeArticleUrl(String canonicalUrl, String topic) {
        return canonicalUrl;
    }
}

/*
 * Supplies image-resize settings to ImageResizerProxy from the application's AppConfig, reached by
 * casting the application context to IMainApp. Width and height come from the screen config
 * closest to the device. That config is cached after the first successful lookup, and width and
 * height fall back to 1000 when none is available. Host, key and the WordPress flag are read from
 * AppConfig on every call.
 */
package com.selrator.network;

import android.content.Context;

import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.ImageConfig;
import com.evrerel.android.commons.config.BaseConfig;

public class DefaultImageResizerConfig implements ImageResizerProxy.ImageRewriterConfig {

    private static final int DEFAULT_SIZE = 1000;
    private final Context context;
    private ImageConfig closestScreenConfig;

    public DefaultImageResizerConfig(Context context) {
        // Keeps the application context, which getAppConfig casts to IMainApp, so the application
        // class must implement it.
        this.context = context.getApplicationContext();
    }

    @Override
    public int getWidth() {
        ImageConfig imageServiceConfig = getImageServiceConfig();
        return imageServiceConfig != null ? imageServiceConfig.imgWidth : DEFAULT_SIZE;
    }

    @Override
    public int getHeight() {
        ImageConfig imageServiceConfig = getImageServiceConfig();
        return imageServiceConfig != null ? imageServiceConfig.imgHeight : DEFAULT_SIZE;
    }

    @Override
    public String getHost() {
        return getAppConfig().getImageServiceUrl();
    }

    @Override
    public String getKey() {
        return getAppConfig().getImageServiceKey();
    }

    @Override
    public String getUserAgent() {
        return "Classic/4.0 CustomUserAgent";
    }

    ImageConfig getImageServiceConfig() {
        // Caches only a non-null result; while AppConfig is missing, each call retries the lookup.
        if (closestScreenConfig == null) {
            AppConfig appConfig = getAppConfig();
            if (appConfig != null) {
                closestScreenConfig = appConfig.getClosestScreenConfig(context);
            }
        }
        return closestScreenConfig;
    }

    @Override
    public boolean getIsWordPress() {
        return getAppConfig().isWordPress();
    }

    AppConfig getAppConfig() {
        BaseConfig appConfig = ((IMainApp) context).getConfigManager().getAppConfig();
        // Returns null when the configured BaseConfig is some other subclass.
        return appConfig instanceof AppConfig ? (AppConfig) appConfig : null;
    }
}

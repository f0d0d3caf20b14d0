/*
 * Contract for the holder of the reader config and its display switches: the loaded config and its
 * url, native sharing, the page browser placeholder, and reader settings read through the config.
 */
package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.component.object.config.PSConfig;

public interface IConfigManager {
    PSConfig getConfig();
    void setConfig(PSConfig config);
    String getConfigUrl();
    void setConfigUrl(String url);
    void disableNativeShare(boolean disable);
    boolean isNativeShareDisabled();
    String getPageBrowserPlaceholderImage();
    void setPageBrowserPlaceholderImage(String url);
    void showPageBrowserPlaceholderImage(boolean show);
    boolean shouldShowPageBrowserPlaceholderImage();
    int getReaderAutoHideNavBars();
    void setReaderAutoHideNavBars(int seconds);
    Object getApp();
    boolean isBroadsheet();
    boolean getAdvert();
}

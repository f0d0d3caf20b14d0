/*
 * Registers four config types with the shared ConfigManager singleton and loads each one from a
 * remote location, then from a bundled raw resource. CONFIG must load first: the other three
 * models take their remote URLs from getAppConfig(), which reads the already loaded CONFIG back
 * from the same ConfigManager. The typed getters then cast whatever the manager holds for each
 * type.
 */
package com.dorbeza.content;

import android.content.Context;

import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.selrator.config.SettingsConfig;
import com.selrator.config.SiteServiceConfig;
import com.selrator.config.YourNewsTopicsConfig;
import com.evrerel.android.commons.config.BaseConfig;
import com.evrerel.android.commons.config.ConfigManager;
import com.evrerel.android.commons.config.Constants;

public class LatConfigManager extends DefaultConfigManager {

    private ConfigManager configManager;

    public LatConfigManager(Context context) {
        // A process-wide instance, so every LatConfigManager reads and writes the same configs.
        configManager = ConfigManager.instance();
        loadConfigs(context);
    }

    /**
     * The order is required, because the section and topics models call getAppConfig() and need
     * CONFIG loaded before them.
     */
    public void loadConfigs(Context context){
        loadConfig(context, Constants.ConfigType.CONFIG);
        loadConfig(context, Constants.ConfigType.SECTIONS_BAR_CONFIG);
        loadConfig(context, Constants.ConfigType.SECTIONS_MENU_CONFIG);
        loadConfig(context, Constants.ConfigType.YOUR_NEWS_TOPICS_CONFIG);
    }

    private void loadConfig(Context context, Constants.ConfigType configType){

        ConfigManager.ConfigModel configModel = null;
        if(configType == Constants.ConfigType.CONFIG){
            configModel = new ConfigManager.ConfigModel(AppConfig.class,
                    R.raw.config,
                    context.getString(R.string.configRemoteLocation));
        } else if(configType == Constants.ConfigType.SECTIONS_BAR_CONFIG){
            // Prefers the V2 bar URL and falls back to the site service bar URL, with the same
            // bundled resource either way.
            configModel = (getAppConfig().getSiteServiceV2BarUrl() != null) ?
                    new ConfigManager.ConfigModel(SiteServiceConfig.class,
                            R.raw.section_bar_config,
                            getAppConfig().getSiteServiceV2BarUrl()) :
                    new ConfigManager.ConfigModel(SiteServiceConfig.class,
                            R.raw.section_bar_config,
                            getAppConfig().getSiteServiceBarUrl());
        } else if(configType == Constants.ConfigType.SECTIONS_MENU_CONFIG){
            // The fallback for the menu is the hosted site service menu URL, not a plain one.
            configModel = (getAppConfig().getSiteServiceV2MenuUrl() != null) ?
                    new ConfigManager.ConfigModel(SiteServiceConfig.class,
                            R.raw.section_menu_config,
                            getAppConfig().getSiteServiceV2MenuUrl()) :
                    new ConfigManager.ConfigModel(SiteServiceConfig.class,
                            R.raw.section_menu_config,
                            getAppConfig().getHostedSiteServiceMenuUrl());
        }else if(configType == Constants.ConfigType.YOUR_NEWS_TOPICS_CONFIG) {
            // Without a topics URL the model is null, and that null is still passed to
            // addConfigModel below.
            configModel = getAppConfig().getYourNewsTopicsUrl()!= null ?
                    new ConfigManager.ConfigModel(YourNewsTopicsConfig.class,
                            R.raw.your_news_topics_config,
                            getAppConfig().getYourNewsTopicsUrl()) : null;
        } else {
            // Any other type returns without registering or loading anything.
            return;
        }

        configManager.addConfigModel(configType, configModel);
        // The remote load is requested before the local load for every handled type.
        configManager.loadRemoteConfig(context, configType, true);
        configManager.loadLocalConfig(context, configType);
    }

    @Override
    public AppConfig getAppConfig(){
        // Each getter casts the stored config, so a config of another class under this type throws
        // a ClassCastException.
        return (AppConfig) configManager.getConfigOfType(Constants.ConfigType.CONFIG);
    }

    @Override
    public SiteServiceConfig getSectionsBarConfig(){
        return (SiteServiceConfig) configManager.getConfigOfType(Constants.ConfigType.SECTIONS_BAR_CONFIG);
    }

    @Override
    public SiteServiceConfig getSectionsMenuConfig(){
        return (SiteServiceConfig) configManager.getConfigOfType(Constants.ConfigType.SECTIONS_MENU_CONFIG);
    }

    @Override
    public BaseConfig getYourNewsTopicsConfig(){
        return (YourNewsTopicsConfig) configManager.getConfigOfType(Constants.ConfigType.YOUR_NEWS_TOPICS_CONFIG);
    }

    @Override
    public SettingsConfig getOfflineSettingsConfig(){
        // No offline settings config is provided, so callers always get null.
        return null;
    }


}

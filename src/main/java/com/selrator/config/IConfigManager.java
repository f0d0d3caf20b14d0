/*
 * Interface for supplying each app configuration section, as BaseConfig or, for the two settings
 * getters, as SettingsConfig.
 */
package com.selrator.config;

import com.evrerel.android.commons.config.BaseConfig;

public interface IConfigManager {

  BaseConfig getYourNewsTopicsConfig();

  BaseConfig getAppConfig();

  BaseConfig getSectionsMenuConfig();

  BaseConfig getSectionsBarConfig();

  BaseConfig getSiteServiceConfig();

  SettingsConfig getSettingsConfig();

  SettingsConfig getOfflineSettingsConfig();
}

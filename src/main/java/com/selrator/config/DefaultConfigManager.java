/*
 * Abstract IConfigManager base whose section and settings getters return null and whose
 * getAppConfig is left to subclasses. Sync config is parsed from a raw resource on first request
 * and kept in a field for later calls.
 */
package com.selrator.config;

import android.content.Context;

import com.selrator.maincontroller.R;
import com.evrerel.android.commons.config.BaseConfig;

public abstract class DefaultConfigManager implements IConfigManager {

  private SyncConfig syncConfig;

  @Override
  public BaseConfig getYourNewsTopicsConfig() {
    return null;
  }

  @Override
  abstract public AppConfig getAppConfig();

  @Override
  public SiteServiceConfig getSectionsMenuConfig() {
    return null;
  }

  @Override
  public SiteServiceConfig getSectionsBarConfig() {
    return null;
  }

  @Override
  public SiteServiceConfig getSiteServiceConfig() {
    return null;
  }

  @Override
  public SettingsConfig getSettingsConfig() {
    return null;
  }

  /**
   * The Context only matters on the first call, which parses and stores the result; every later
   * call returns that same stored object and ignores its argument.
   */
  public SyncConfig getSyncConfig(Context context) {
    if (syncConfig == null) {
      syncConfig = SyncConfig.Companion.parse(context, R.raw.mc_sync_config);
    }
    return syncConfig;
  }
}

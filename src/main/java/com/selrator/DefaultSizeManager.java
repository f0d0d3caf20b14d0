/*
 * Gets the screen size from the app config, which must be an AppConfig reached through the
 * IMainApp Application.
 */
package com.selrator;

import android.content.Context;

import com.selrator.config.AppConfig;
import com.evrerel.flagship.features.sections.model.ScreenSize;

public class DefaultSizeManager implements ScreenSizeManager {

    @Override
    public ScreenSize getScreenSize(Context context) {
        return ((AppConfig) ((IMainApp) (context.getApplicationContext())).getConfigManager().getAppConfig()).getScreenSize(context);
    }

}

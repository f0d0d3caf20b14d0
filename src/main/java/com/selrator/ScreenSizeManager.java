/*
 * Gives the ScreenSize for a Context; DefaultSizeManager reads it from AppConfig.
 */
package com.selrator;

import android.content.Context;

import com.evrerel.flagship.features.sections.model.ScreenSize;

public interface ScreenSizeManager {
    ScreenSize getScreenSize(Context context);
}

package com.evrerel.flagship.features.nightmode;

/**
 * Implemented by activities that share one NightModeManager with their fragments.
 */
public interface NightModeProvider {
    NightModeManager getNightModeManager();
}

package com.evrerel.flagship.features.sections;

/**
 * Handles the preferences for the sections screen.
 *
 */

public interface PreferenceProvider {
    /**
     * Whether sections view may save pages in the bundle.
     *
     * @return True to allow sections view to save pages in the bundle, false otherwise.
     */
    boolean canSaveSectionsPageResponseInBundle();
}

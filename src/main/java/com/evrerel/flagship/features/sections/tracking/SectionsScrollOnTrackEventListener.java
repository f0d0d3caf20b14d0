/*
 * Callback that reports a section event by its title, category and action.
 */
package com.evrerel.flagship.features.sections.tracking;

public interface SectionsScrollOnTrackEventListener {
    void trackSectionEvent(String title, String eventCategory, String eventAction);
}

/*
 * Declares each section-front analytics callback as an empty default method, so an implementation
 * overrides only the events it reports and inherits no-ops for the rest.
 */
package com.evrerel.flagship.features.sections.tracking;

import android.content.Context;

import com.evrerel.flagship.features.sections.model.Tracking;

/**
 * Analytics events of the section fronts; an event a tracker does not override is dropped.
 */
public interface SectionsTracker {

    /**
     * Load callbacks identify the front by url; most track methods pass a section id and, where
     * given, the front's Tracking data.
     */
    default void onSectionLoadStart(Context baseContext, String sectionUrl) { }

    default void onSectionLoadError(Context baseContext, String sectionUrl, Throwable throwable) { }

    default void onSectionLoadSuccess(Context baseContext, String sectionUrl) { }

    default void onPagerShown(Context baseContext) { }

    default void trackPageDownloaded(Context baseContext, String sectionId, Tracking sectionTracking) { }

    default void trackLiveImageToggle(String section) { }

    default void trackPageSelected(Context baseContext, int pagerSize, String sectionUrl, Tracking sectionTracking) { }

    default void trackSectionSwipe(Context baseContext, String sectionId, Tracking sectionTracking) { }

    default void trackSectionLoadComplete(String sectionId) { }

    default void trackSectionStartedScrolling() { }
}

package com.evrerel.flagship.features.sections.tracking;

import android.content.Context;

import com.evrerel.flagship.features.sections.model.Tracking;

/**
 * Analytics events of the section fronts.
 */
public interface SectionsTracker {

    void onSectionLoadStart(Context baseContext, String sectionUrl);

    void onSectionLoadError(Context baseContext, String sectionUrl, Throwable throwable);

    void onSectionLoadSuccess(Context baseContext, String sectionUrl);

    void onPagerShown(Context baseContext);

    void trackPageDownloaded(Context baseContext, String sectionId, Tracking sectionTracking);

    void trackLiveImageToggle(String section);

    void trackPageSelected(Context baseContext, int pagerSize, String sectionUrl, Tracking sectionTracking);

    void trackSectionSwipe(Context baseContext, String sectionId, Tracking sectionTracking);

    void trackSectionLoadComplete(String sectionId);

    void trackSectionStartedScrolling();
}

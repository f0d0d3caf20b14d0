package com.evrerel.flagship.features.sections.tracking;

import android.content.Context;

import com.evrerel.flagship.features.sections.model.Tracking;

/**
 * Used when the host provides no tracker: every event is dropped.
 */
public class TrackerStub implements SectionsTracker {

    @Override
    public void onSectionLoadStart(Context baseContext, String sectionUrl) {
    }

    @Override
    public void onSectionLoadError(Context baseContext, String sectionUrl, Throwable throwable) {
    }

    @Override
    public void onSectionLoadSuccess(Context baseContext, String sectionUrl) {
    }

    @Override
    public void onPagerShown(Context baseContext) {
    }

    @Override
    public void trackPageDownloaded(Context baseContext, String sectionId, Tracking sectionTracking) {
    }

    @Override
    public void trackLiveImageToggle(String section) {
    }

    @Override
    public void trackPageSelected(Context baseContext, int pagerSize, String sectionUrl, Tracking sectionTracking) {
    }

    @Override
    public void trackSectionSwipe(Context baseContext, String sectionId, Tracking sectionTracking) {
    }

    @Override
    public void trackSectionLoadComplete(String sectionId) {
    }

    @Override
    public void trackSectionStartedScrolling() {
    }
}

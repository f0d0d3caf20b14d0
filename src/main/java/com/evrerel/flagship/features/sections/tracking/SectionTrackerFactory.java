/*
 * Resolves a SectionsTracker from a Context that provides one and otherwise returns a new
 * TrackerStub, so get never returns null.
 */
package com.evrerel.flagship.features.sections.tracking;

import android.content.Context;

public class SectionTrackerFactory {
    public static SectionsTracker get(Context context) {
        SectionsTracker tracker = null;
        if(context instanceof SectionsTrackerProvider) {
            SectionsTrackerProvider sectionTrackerProvider = (SectionsTrackerProvider) context;
            tracker = sectionTrackerProvider.getSectionTracker();
        }
        // A provider that returns null also falls back to the stub.
        return tracker != null ? tracker : new TrackerStub();
    }
}

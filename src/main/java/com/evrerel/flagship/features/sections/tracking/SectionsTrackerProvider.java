/*
 * Implemented by a Context that can supply a SectionsTracker, which SectionTrackerFactory checks
 * for.
 */
package com.evrerel.flagship.features.sections.tracking;

public interface SectionsTrackerProvider {
    SectionsTracker getSectionTracker();
}

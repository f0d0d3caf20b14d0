package com.evrerel.flagship.features.sections.tracking;

/**
 * Used when the host provides no tracker: every event is dropped (SectionsTracker's defaults).
 */
public class TrackerStub implements SectionsTracker {
}

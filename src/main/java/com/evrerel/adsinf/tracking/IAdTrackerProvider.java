/*
 * Hands out the IAdTracker instance that callers use to start or stop tracking.
 */
package com.evrerel.adsinf.tracking;

public interface IAdTrackerProvider {

    IAdTracker getAdTracker();
}

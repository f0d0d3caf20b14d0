/*
 * Starts and stops tracking of a banner's view, keyed by the banner id.
 */
package com.evrerel.adsinf.tracking;

import android.view.View;

public interface IAdTracker {

    void startTracking(String bannerId, View adView);

    void stopTracking(String bannerId);
}

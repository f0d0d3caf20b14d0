/*
 * Satisfies IAdTracker with start and stop calls that do nothing, so ad views are never tracked.
 */
package com.dorbeza.ads;

import android.view.View;

import com.evrerel.adsinf.tracking.IAdTracker;

public class AdTrackImple implements IAdTracker{


    @Override
    public void startTracking(String bannerId, View adView) {
        //don't do anything.
    }

    @Override
    public void stopTracking(String bannerId) {
      //don't do anything
    }
}

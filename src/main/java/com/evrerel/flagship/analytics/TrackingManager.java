/*
 * Contract for sending screen states and actions with a MeasurementMap, and for pausing or
 * resuming collection per Activity.
 */
package com.evrerel.flagship.analytics;

import android.app.Activity;

public interface TrackingManager {
	
	
	public void trackState(String state, MeasurementMap  SdkMeta);

	public void trackAction (String action, MeasurementMap  SdkMeta);	

	public void resumeCollection(Activity activity);

	public void pauseCollection();


}

/*
 * Keeps Google Analytics setup in static fields shared by the whole process. Each init call
 * overwrites the tracking id, site code and type, but creates the GoogleAnalytics instance and
 * singleton only once. init must run before getDefaultTracker, which would otherwise fail on a
 * null sAnalytics.
 */
package com.ixtania.android_google_analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GAAnalytics {

  private static GAAnalytics gaAnalytics;
  private static GoogleAnalytics sAnalytics;
  private static Tracker sTracker;
  private static String GA_TRACKING_ID;
  public static String  GA_SITE_CD, GA_TYPE;

  public static GAAnalytics init(Context context, String tracking_id, String site_cd, String type){

    if(sAnalytics == null)
      sAnalytics =  GoogleAnalytics.getInstance(context.getApplicationContext());
    if(gaAnalytics == null)
      gaAnalytics = new GAAnalytics();

    GA_TRACKING_ID = tracking_id;
    GA_SITE_CD = site_cd;
    GA_TYPE = type;

    return gaAnalytics;
  }/* end of init */

  public static GAAnalytics getInstance() {
    return gaAnalytics;
  }/* end of getInstance*/

  public synchronized Tracker getDefaultTracker() {

    Log.i("GA-INFO", "GA Dynamic tracking id: " + GA_TRACKING_ID);
    Log.i("GA-INFO", "GA Dynamic application name: "+ GA_SITE_CD); // verify this not null

    // The tracker is built once, so a tracking id set by a later init is never used.
    if (sTracker == null) {
      sTracker = sAnalytics.newTracker(GA_TRACKING_ID);
    }

    return sTracker;
  }/* end of getDefaultTracker */
}

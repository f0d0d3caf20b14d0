/*
 * Contract that each concrete tracking system implements: it takes events with an optional
 * Activity, session parameters, Activity updates, and the onNewIntent, onResume and onPause
 * lifecycle calls.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity

interface ITrackingSystem {
    fun updateActivity(activity: Activity)
    fun setSessionParams(params: Map<String, Any?>?)
    fun trackEvent(activity: Activity?, eventName: String, params: HashMap<String, Any?>?)

    fun onNewIntent(activity: Activity)
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)
}

/*
 * Declares the tracking manager's contract: set up from keys and tracking system configs, filter
 * events through shouldTrackEvent(), and forward events, actions and session parameters. The host
 * relays Activity lifecycle calls to it. Factory methods supply the per-system builders, keyed by
 * string, and the helper that those builders receive.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity

import com.sollario.configlib.model.TrackingSystemConfig
import com.sollario.configlib.model.TrackingSystemConfigs
import com.sollario.reader_sdk.component.action.Action

interface ISdkTrackingManager {
    fun shouldTrackEvent(eventName: String, params: HashMap<String, Any?>?): Boolean

    //disabled tracking systems
    fun disableTracking(): Boolean
    fun enableTracking(): Boolean

    fun setup(keys: HashMap<String, String>?, trackingSystemConfigs: TrackingSystemConfigs?): Boolean

    fun trackAction(action: Action): Boolean
    /**
     * params defaults to null, so a bare event name can be tracked.
     */
    fun trackEvent(eventName: String, params: HashMap<String, Any?>? = null): Boolean

    fun setSessionParams(params: Map<String, Any?>?)

    //should be called on onPause, onResume, onNewIntent from listener
    fun onPause(activity: Activity)
    fun onResume(activity: Activity)
    fun onNewIntent(activity: Activity)

    //Make Objects
    fun makeTrackingBuilders(): HashMap<String, ITrackingSystemBuilder>?
    fun makeTrackingHelper(): ITrackingHelper

    //Creation Helpers
    fun createDefaultParams(trackingSystemConfig: TrackingSystemConfig): HashMap<String, String>?
    fun getCurrentActivity(): Activity?
}

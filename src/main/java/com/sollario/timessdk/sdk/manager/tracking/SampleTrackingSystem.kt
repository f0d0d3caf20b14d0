/*
 * Example tracking system built from a SampleTrackingBuilder; its trackEvent writes a warning log
 * line and sends nothing elsewhere.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import android.util.Log

open class SampleTrackingSystem(private val builder: SampleTrackingBuilder) :
    BaseTrackingSystem<SampleTrackingBuilder>(builder) {

    override fun setSessionParams(params: Map<String, Any?>?) {
        TODO("Not yet implemented")
    }

    /**
     * Logs the event name and the parameter keys; when params is null, params?.keys becomes null
     * and the string concatenation prints "null".
     */
    override fun trackEvent(activity: Activity?, eventName: String, params: HashMap<String, Any?>?) {
        Log.w("Jordan", "SampleTracked: " + eventName + " - " + params?.keys)
    }

    override fun onNewIntent(activity: Activity) {
        TODO("Not yet implemented")
    }

    override fun updateActivity(activity: Activity) {
        TODO("Not yet implemented")
    }

}

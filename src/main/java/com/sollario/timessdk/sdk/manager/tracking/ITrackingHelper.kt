/*
 * Maps an event name to a list of alternative event names, or null.
 */
package com.sollario.timessdk.sdk.manager.tracking

interface ITrackingHelper {
    fun translateEventNameToAlternative(eventName: String?): ArrayList<String>?
}

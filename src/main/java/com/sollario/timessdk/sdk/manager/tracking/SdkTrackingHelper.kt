/*
 * Default ITrackingHelper that maps a single launch event name to one alternative event name and
 * returns null for every other name, null included.
 */
package com.sollario.timessdk.sdk.manager.tracking

open class SdkTrackingHelper : ITrackingHelper {

    override fun translateEventNameToAlternative(eventName: String?): ArrayList<String>? {
        // Any Throwable is printed and turned into a null result, so a failed translation never
        // reaches the caller as an exception.
        try {
            if (eventName == "com.sollario.replica.launch") {
                ArrayList<String>().apply {
                    add("com.sollario.replica.editionLoadComplete")
                    trimToSize()
                }.also {
                    return if (it.size > 0) {
                        it
                    } else {
                        null
                    }
                }
            }
            return null
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

}

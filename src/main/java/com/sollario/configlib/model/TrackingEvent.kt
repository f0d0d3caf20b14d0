/*
 * Gson-mapped tracking event whose JSON keys match the property names; only eventName can change
 * after construction, through updateEventName, which also accepts null.
 */
package com.sollario.configlib.model

import com.google.gson.annotations.SerializedName

data class TrackingEvent(
        @SerializedName("configKey")
        val configKey: String? = null,
        @SerializedName("eventName")
        var eventName: String? = null,
        @SerializedName("eventType")
        val eventType: String? = null,
        @SerializedName("properties")
        val properties: HashMap<String, String>? = null)
{

    fun updateEventName(updated: String?){
        this.eventName = updated
    }
}

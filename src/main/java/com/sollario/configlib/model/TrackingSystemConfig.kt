/*
 * Holds one tracking configuration as Gson reads it from JSON, with each property bound by
 * @SerializedName to a JSON key of the same name.
 */
package com.sollario.configlib.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves its
 * property null and callers must check each one. The last seven properties are var and can be
 * reassigned after parsing, while the others are val. The overrides property nests one
 * string-to-string map inside another.
 */
data class TrackingSystemConfig(
        @SerializedName("androidId") val androidId: String? = null,
        @SerializedName("defaultEventProperties") val defaultEventProperties: HashMap<String, String>? = null,
        @SerializedName("events") val events: List<TrackingEvent>? = null,
        @SerializedName("iosId") val iosId: String? = null,
        @SerializedName("overrides") val overrides: HashMap<String, HashMap<String, String>>? = null,
        @SerializedName("type") val type: String? = null,
        @SerializedName("useconfig") val useconfig: Boolean? = null,
        @SerializedName("webId") val webId: String? = null,
        @SerializedName("storeProperties") val storeProperties: HashMap<String, String>? = null,
        @SerializedName("forceLowerCase") val forceLowerCase: Boolean? = null,
        @SerializedName("customValues") var customValues: HashMap<String, String>? = null,
        @SerializedName("clientId") var clientId: String? = null,
        @SerializedName("marketId") var marketId: String? = null,
        @SerializedName("dateFormat") var dateFormat: String? = null,
        @SerializedName("cookieDomain") var cookieDomain: String? = null,
        @SerializedName("lastUpdatedFormat") var lastUpdatedFormat: String? = null,
        @SerializedName("storePropertiesConfigKeys") var storePropertiesConfigKeys: List<String>? = null
)

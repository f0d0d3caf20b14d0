/*
 * Parses settings JSON into Settings, keyed by feature key, with each feature's on state, traffic
 * percentage and variables kept in their JSON order.
 */
package com.fensaza.models

import org.json.JSONObject

/**
 * Feature flag settings of the account: per feature key its status, the share of users it is
 * rolled out to (0-100) and its variables.
 */
class Settings(val accountId: Int, val features: Map<String, Feature>) {

    class Feature(val key: String, val enabled: Boolean, val percentTraffic: Int, val variables: Map<String, Any?>)

    companion object {
        /** Parses {"accountId":1,"features":[{"key":"GAMES","status":"on","percentTraffic":100,"variables":[{"key":"PULSEGAME","value":true}]}]}. */
        fun fromJson(text: String): Settings {
            val json = JSONObject(text)
            val features = LinkedHashMap<String, Feature>()
            // The features and variables arrays are optional; a missing one gives an empty map. A
            // missing key field throws JSONException from getString.
            val array = json.optJSONArray("features")
            if (array != null) {
                for (i in 0 until array.length()) {
                    val f = array.getJSONObject(i)
                    val variables = LinkedHashMap<String, Any?>()
                    val vars = f.optJSONArray("variables")
                    if (vars != null) {
                        for (j in 0 until vars.length()) {
                            val v = vars.getJSONObject(j)
                            // opt keeps the raw JSON value, such as Boolean, Number, String or
                            // JSONObject.NULL. A repeated variable key overwrites the earlier one.
                            variables[v.getString("key")] = v.opt("value")
                        }
                    }
                    val key = f.getString("key")
                    // Only the exact status "on" enables a feature, and a missing percentTraffic
                    // means 100. A repeated feature key keeps the last feature.
                    features[key] = Feature(key, f.optString("status") == "on", f.optInt("percentTraffic", 100), variables)
                }
            }
            // accountId is 0 when absent.
            return Settings(json.optInt("accountId"), features)
        }
    }
}

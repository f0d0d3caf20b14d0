/*
 * Map from a property key to its value list, whose methods all lock the instance, saved to and
 * loaded from shared preferences as one JSON object of string arrays.
 */
package com.elrifen.impl

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Local copy of the profile's property values. */
class CacheImpl {
    private val values = LinkedHashMap<String, List<String>>()

    @Synchronized
    fun get(key: String): List<String> = values[key] ?: emptyList()

    @Synchronized
    fun set(key: String, list: List<String>) {
        values[key] = list.toList()
    }

    @Synchronized
    fun add(key: String, list: List<String>) {
        // Keeps first occurrences in order: stored [a, b] plus [b, c] gives [a, b, c].
        values[key] = (get(key) + list).distinct()
    }

    @Synchronized
    fun clear() = values.clear()

    @Synchronized
    fun save(context: Context, name: String) {
        val json = JSONObject()
        for ((key, list) in values) json.put(key, JSONArray(list))
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString("data", json.toString()).apply()
    }

    @Synchronized
    fun load(context: Context, name: String) {
        val text = context.getSharedPreferences(name, Context.MODE_PRIVATE).getString("data", null) ?: return
        val json = JSONObject(text)
        for (key in json.keys()) {
            val array = json.getJSONArray(key)
            // Loaded keys overwrite in-memory ones; keys absent from the saved data stay as they
            // are.
            values[key] = List(array.length()) { array.getString(it) }
        }
    }
}

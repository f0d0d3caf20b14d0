/*
 * Every method reads the whole JSON array from one preference, changes it and writes it back;
 * synchronising on the instance keeps these read-modify-write steps from interleaving.
 */
package fme

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Queue of events waiting for upload, each {"query": {...}, "body": {...}}, kept in shared preferences. */
class LocalStorage(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("vwo_fme_events", Context.MODE_PRIVATE)

    @Synchronized
    fun add(event: JSONObject) {
        val all = JSONArray(prefs.getString(KEY, "[]"))
        all.put(event)
        // commit blocks until the write is done, unlike apply.
        prefs.edit().putString(KEY, all.toString()).commit()
    }

    @Synchronized
    fun peek(max: Int): List<JSONObject> {
        val all = JSONArray(prefs.getString(KEY, "[]"))
        // Returns at most max events from the front, in queue order; a negative max makes List
        // throw.
        return List(minOf(max, all.length())) { all.getJSONObject(it) }
    }

    /** Drops the first count events (the ones just uploaded). */
    @Synchronized
    fun remove(count: Int) {
        val all = JSONArray(prefs.getString(KEY, "[]"))
        val rest = JSONArray()
        // A count of 0 keeps everything, and a count at or beyond the length leaves the queue
        // empty.
        for (i in count until all.length()) rest.put(all.get(i))
        prefs.edit().putString(KEY, rest.toString()).commit()
    }

    @Synchronized
    fun size(): Int = JSONArray(prefs.getString(KEY, "[]")).length()

    private companion object {
        const val KEY = "events"
    }
}

/*
 * Holds pending changes in three insertion-ordered collections: property operations per key in
 * call order, summed event counts per interaction and type, and timeline events in order. Each add
 * takes the instance lock; mergeCommitLog moves another log's entries over under both locks, and
 * clearLog empties the log only when asked to. save and load round-trip all three collections as
 * one JSON string in shared preferences, and load adds to whatever the log already holds.
 */
package com.elrifen.impl

import android.content.Context
import com.elrifen.impl.connection.Connector
import org.json.JSONArray
import org.json.JSONObject

/**
 * Changes not yet sent: property operations per key, interaction event counts per interaction
 * and timeline events. The client writes to a commit log; a flush merges it into the request
 * log, sends that, and clears it once the request went out.
 */
class CommitLogImpl {
    enum class OperationType { SET, ADD, INCREMENT }

    /**
     * Values are kept as given; the type decides whether they replace, extend or increment the
     * property.
     */
    class PropertyCommitEntryImpl(val type: OperationType, private val values: List<String>) {
        fun getValues(): List<String> = values
    }

    class EventCommitEntryImpl {
        val eventCountMap: MutableMap<ElriFenClientImpl.EventType, Int> = LinkedHashMap()

        fun add(type: ElriFenClientImpl.EventType, count: Int = 1) {
            // Counts add up: add(VIEW) twice, then add(VIEW, 3), leaves VIEW at 5.
            eventCountMap[type] = (eventCountMap[type] ?: 0) + count
        }
    }

    class TimelineCommitEntryImpl(val eventType: String, val properties: Map<String, Any?>)

    val propertyCommitEntries: MutableMap<String, MutableList<PropertyCommitEntryImpl>> = LinkedHashMap()
    val eventCommitEntries: MutableMap<String, EventCommitEntryImpl> = LinkedHashMap()
    val timelineCommitEntries: MutableList<TimelineCommitEntryImpl> = ArrayList()

    @Synchronized
    fun addProperty(type: OperationType, key: String, values: List<String>) {
        /**
         * Operations on one key are kept in order and not collapsed: a SET followed by an ADD
         * stays two entries.
         */
        propertyCommitEntries.getOrPut(key) { ArrayList() }.add(PropertyCommitEntryImpl(type, values))
    }

    @Synchronized
    fun addEvent(type: ElriFenClientImpl.EventType, interactionId: String) {
        eventCommitEntries.getOrPut(interactionId) { EventCommitEntryImpl() }.add(type)
    }

    @Synchronized
    fun addTimelineEvent(eventType: String, properties: Map<String, Any?>) {
        timelineCommitEntries.add(TimelineCommitEntryImpl(eventType, properties))
    }

    @Synchronized
    fun isEmpty() = propertyCommitEntries.isEmpty() && eventCommitEntries.isEmpty() && timelineCommitEntries.isEmpty()

    /** Moves every entry of the other log into this one, leaving the other empty. */
    fun mergeCommitLog(other: CommitLogImpl) {
        // The source is locked before this log and cleared while its lock is still held, so an
        // entry added to the source during the merge is neither lost nor copied twice.
        synchronized(other) {
            synchronized(this) {
                for ((key, list) in other.propertyCommitEntries) propertyCommitEntries.getOrPut(key) { ArrayList() }.addAll(list)
                for ((key, entry) in other.eventCommitEntries) {
                    val mine = eventCommitEntries.getOrPut(key) { EventCommitEntryImpl() }
                    // Counts are summed per type: VIEW=1 here and VIEW=2 in the other log for the
                    // same interaction give VIEW=3.
                    for ((type, count) in entry.eventCountMap) mine.add(type, count)
                }
                // The other log's timeline events come after this log's own, keeping their order.
                timelineCommitEntries.addAll(other.timelineCommitEntries)
            }
            other.propertyCommitEntries.clear()
            other.eventCommitEntries.clear()
            other.timelineCommitEntries.clear()
        }
    }

    /** Drops the entries once they were sent (consolidate); otherwise keeps them for the next flush. */
    @Synchronized
    fun clearLog(consolidate: Boolean, connector: Connector) {
        if (consolidate) {
            propertyCommitEntries.clear()
            eventCommitEntries.clear()
            timelineCommitEntries.clear()
        }
    }

    @Synchronized
    fun save(context: Context, name: String) {
        val properties = JSONObject()
        for ((key, list) in propertyCommitEntries) {
            // Stored as, for example, {"k":[{"type":"SET","values":["a"]}]}, with the enum name as
            // type.
            properties.put(key, JSONArray(list.map { JSONObject().put("type", it.type.name).put("values", JSONArray(it.getValues())) }))
        }
        val events = JSONObject()
        for ((key, entry) in eventCommitEntries) {
            // Event counts are stored by enum name, for example {"i1":{"VIEW":2}}.
            events.put(key, JSONObject(entry.eventCountMap.mapKeys { it.key.name }))
        }
        val timeline = JSONArray(timelineCommitEntries.map {
            // Non-null timeline property values are written as their toString text, so load gives
            // them back as strings.
            JSONObject().put("type", it.eventType).put("properties", JSONObject(it.properties.mapValues { e -> e.value?.toString() }))
        })
        val json = JSONObject().put("properties", properties).put("events", events).put("timeline", timeline)
        // The whole log is written as one snapshot that replaces the previous one; apply writes it
        // to disk in the background.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString("data", json.toString()).apply()
    }

    @Synchronized
    fun load(context: Context, name: String) {
        // No saved data means nothing to load and the log stays as it is.
        val text = context.getSharedPreferences(name, Context.MODE_PRIVATE).getString("data", null) ?: return
        val json = JSONObject(text)
        // getJSONObject and getJSONArray throw when a section is missing, so the text must have
        // the shape that save writes.
        val properties = json.getJSONObject("properties")
        for (key in properties.keys()) {
            val list = properties.getJSONArray(key)
            for (i in 0 until list.length()) {
                val item = list.getJSONObject(i)
                val values = item.getJSONArray("values")
                // Replayed through addProperty, so loaded operations are appended after any
                // already in memory.
                addProperty(OperationType.valueOf(item.getString("type")), key, List(values.length()) { values.getString(it) })
            }
        }
        val events = json.getJSONObject("events")
        for (key in events.keys()) {
            val counts = events.getJSONObject(key)
            val entry = eventCommitEntries.getOrPut(key) { EventCommitEntryImpl() }
            // Counts are added, not set, so loading into a log that already has counts sums them.
            for (type in counts.keys()) entry.add(ElriFenClientImpl.EventType.valueOf(type), counts.getInt(type))
        }
        val timeline = json.getJSONArray("timeline")
        for (i in 0 until timeline.length()) {
            val item = timeline.getJSONObject(i)
            val props = item.getJSONObject("properties")
            addTimelineEvent(item.getString("type"), props.keys().asSequence().associateWith { props.opt(it) })
        }
    }
}

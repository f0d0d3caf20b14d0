/*
 * Builds Stats from a JSON object for Gson. The fixed keys type, name and played fill their
 * fields, and every other key that names a Stat goes into playerStats with its value kept as text.
 * Missing or null values, objects and arrays become null instead of stopping the parse.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

class StatsDeserializer : JsonDeserializer<Stats> {

    companion object {
        const val TYPE = "type"
        const val NAME = "name"
        const val PLAYED = "played"
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?):
            Stats {
        if (context == null) throw IllegalStateException("Json serialization context is missing")
        // The cast fails if json is null or is not an object, such as an array.
        val jsonObject = json as JsonObject
        val statsKeys = jsonObject.keySet().iterator()
        // An absent type maps to EMPTY; a present but unknown one such as "Hockey" leaves type
        // null.
        val stats = Stats(StatType[jsonObject.getString(TYPE) ?: StatType.EMPTY.statType],
                jsonObject.getString(NAME),
                jsonObject.getBoolean(PLAYED))

        // Every key other than type, name and played is read as a player stat.
        while (statsKeys.hasNext()) {
            val key = statsKeys.next()
            if (key != TYPE && key != NAME && key != PLAYED) {
                // The map is made on the first extra key, even one Stat does not know, so only an
                // object holding just the fixed keys leaves playerStats null.
                if (stats.playerStats == null) stats.playerStats = HashMap()
                // Unknown keys are dropped; {"yards": 120} stores YARDS with "120".
                Stat[key]?.let { stats.playerStats!!.put(it, jsonObject.getString(key)) }
            }
        }
        return stats
    }

    /**
     * asBoolean parses text, so "true" gives true and any other string false; the catch covers
     * null, object and array values.
     */
    private fun JsonObject.getBoolean(prop: String): Boolean? =
            try {
                getAsJsonPrimitive(prop)?.asBoolean
            } catch (e: Exception) {
                null
            }

    private fun JsonObject.getString(prop: String): String? =
            try {
                getAsJsonPrimitive(prop)?.asString
            } catch (e: Exception) {
                null
            }
}

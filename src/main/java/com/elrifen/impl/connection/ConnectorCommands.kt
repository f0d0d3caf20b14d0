/*
 * Builds the RequestCommand objects for each method of the batched request, giving every command
 * an id from one process-wide counter that starts at 1, which Connector.Responses uses to match
 * the answers.
 */
package com.elrifen.impl.connection

import com.elrifen.impl.ElriFenClientImpl
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

/** Builds the commands of the batched request. */
object ConnectorCommands {
    private val nextId = AtomicLong(1)

    /**
     * getAndIncrement keeps ids distinct across threads: the first command gets "1", the next "2".
     */
    private fun command(method: String, params: JSONObject) = RequestCommand(nextId.getAndIncrement().toString(), method, params)

    private fun properties(map: Map<String, Any?>): JSONObject {
        val json = JSONObject()
        for ((key, value) in map) {
            // Collections become JSON arrays, so listOf("a", "b") becomes ["a","b"];
            // JSONObject.put drops the key when the value is null.
            json.put(key, if (value is Collection<*>) JSONArray(value) else value)
        }
        return json
    }

    fun getProfileCommand(): RequestCommand = command("getProfile", JSONObject())

    fun getAddPropertiesCommand(map: Map<String, Any?>): RequestCommand =
        command("addProperties", JSONObject().put("properties", properties(map)))

    fun getSetPropertiesCommand(map: Map<String, Any?>): RequestCommand =
        command("setProperties", JSONObject().put("properties", properties(map)))

    fun getIncrementPropertiesCommand(map: Map<String, Any?>): RequestCommand =
        command("incrementProperties", JSONObject().put("properties", properties(map)))

    fun getCreateEventCommand(eventType: ElriFenClientImpl.EventType, interactionId: String): RequestCommand =
        command("createEvent", JSONObject().put("type", eventType.value).put("interaction", interactionId))

    fun getTimelineCommand(eventType: String, properties: Map<String, Any?>): RequestCommand =
        command("createTimelineEvent", JSONObject().put("type", eventType).put("properties", properties(properties)))
}

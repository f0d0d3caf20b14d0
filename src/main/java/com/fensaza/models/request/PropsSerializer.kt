/*
 * Gson serializer that writes Props as one flat JSON object.
 */
package com.fensaza.models.request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** Writes Props as {"vwo_sdkName":..,"vwo_sdkVersion":..,"vwo_envKey":.., ...extra}, leaving out nulls. */
class PropsSerializer : JsonSerializer<Props> {
    override fun serialize(src: Props, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        src.sdkName?.let { json.addProperty("vwo_sdkName", it) }
        src.sdkVersion?.let { json.addProperty("vwo_sdkVersion", it) }
        src.envKey?.let { json.addProperty("vwo_envKey", it) }
        // Extra entries follow the fixed keys, and JsonObject.add overwrites, so an extra key with
        // the same name replaces a fixed one. Values go through the context, which serializes
        // nested objects with the same Gson configuration.
        for ((key, value) in src.extra) if (value != null) json.add(key, context.serialize(value))
        return json
    }
}

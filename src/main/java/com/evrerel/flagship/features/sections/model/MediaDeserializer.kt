/*
 * Builds Media by normalizing a copy of the JSON object and handing it to a plain Gson, then
 * settles the aspect ratio afterwards.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Reads Media; art_width may come as a number or a string, and a missing or non-positive
 * aspect_ratio is taken from width / height, else the default ratio.
 */
class MediaDeserializer : JsonDeserializer<Media> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Media? {
        if (json == null || !json.isJsonObject) return null
        // The art_width rewrite works on a deep copy, so the caller's JSON tree stays unchanged.
        val obj: JsonObject = json.asJsonObject.deepCopy()
        val artWidth = obj.get(ART_WIDTH)
        if (artWidth != null && artWidth.isJsonPrimitive && artWidth.asJsonPrimitive.isNumber) {
            // A numeric width such as 2 becomes the string "2", so Gson always reads ArtWidth from
            // a string; asInt drops any fraction.
            obj.addProperty(ART_WIDTH, artWidth.asInt.toString())
        }
        // A plain Gson, not Mapper.gson, so this deserializer is not called again for the same
        // Media.
        val media = gson.fromJson(obj, Media::class.java)
        if (media.aspectRatio <= 0f || obj.get(ASPECT_RATIO)?.takeIf { !it.isJsonNull } == null) {
            val width = obj.get(WIDTH)?.takeIf { it.isJsonPrimitive }?.asFloat ?: 0f
            val height = obj.get(HEIGHT)?.takeIf { it.isJsonPrimitive }?.asFloat ?: 0f
            // Example: width 1200 and height 800 give 1.5; a missing or zero side gives the
            // default.
            media.aspectRatio = if (width > 0f && height > 0f) width / height else Media.DEFAULT_ASPECT_RATIO
        }
        return media
    }

    companion object {
        private const val ART_WIDTH = "art_width"
        private const val ASPECT_RATIO = "aspect_ratio"
        private const val WIDTH = "width"
        private const val HEIGHT = "height"
        private val gson = Gson()
    }
}

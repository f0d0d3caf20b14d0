/*
 * Gson deserializer that picks a concrete BaseFeatureItem subtype by testing marker keys in a
 * fixed order, and falls back to FeatureItem when none is present. Parsing goes through its own
 * Gson instance, which has only MediaDeserializer registered, not through the passed context.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

class BaseFeatureItemDeserializer : JsonDeserializer<BaseFeatureItem> {
    /**
     * Picks the concrete feature item type from the first marker property present in the object.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BaseFeatureItem? {

        // Input that is not a JSON object fails this cast with a ClassCastException.
        val item = json as JsonObject
        val itemTypeAdProperty = item.get(ITEM_TYPE_AD)
        val liveBlogProperty = item.get(PRIME_TIME_URL)
        val liveImageProperty = item.get(SCREEN_SHOT_INFO)
        val scoreboardProperty = item.get(SCOREBOARD_EVENT)
        val olympicsMedalsProperty = item.get(OLYMPICS_MEDALS)

        // The first match wins, so an object with both "ad" and "event" becomes an AdItem; a key
        // holding JSON null still matches.
        return if (itemTypeAdProperty != null) {
            gson.fromJson(json, AdItem::class.java)
        } else if (liveBlogProperty != null) {
            gson.fromJson(json, LiveBlogFeatureItem::class.java)
        } else if (liveImageProperty != null) {
            gson.fromJson(json, LiveImageFeatureItem::class.java)
        } else if (scoreboardProperty != null) {
            // Only the nested "event" value is parsed, so the item's other keys are ignored.
            gson.fromJson(scoreboardProperty, ScoreboardFeatureItem::class.java)
        } else if (olympicsMedalsProperty != null) {
            gson.fromJson(json, OlympicsMedalsFeatureItem::class.java)
        } else {
            gson.fromJson(json, FeatureItem::class.java)
        }
    }

    companion object {
        private const val ITEM_TYPE_AD = "ad"
        private const val PRIME_TIME_URL = "prime_time_url"
        private const val SCREEN_SHOT_INFO = "screenshot_info"
        private const val SCOREBOARD_EVENT = "event"
        private const val OLYMPICS_MEDALS = "medals"

        private val gson = GsonBuilder()
            .registerTypeAdapter(Media::class.java, MediaDeserializer())
            .create()
    }

}

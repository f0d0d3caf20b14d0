package com.evrerel.flagship.features.sections.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The Gson that reads page-builder JSON: items and feature items are dispatched on their type
 * markers.
 */
object Mapper {
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Item::class.java, ItemDeserializer())
        .registerTypeAdapter(BaseFeatureItem::class.java, BaseFeatureItemDeserializer())
        .registerTypeAdapter(Media::class.java, MediaDeserializer())
        .registerTypeAdapter(Stats::class.java, StatsDeserializer())
        .create()
}

/*
 * Holds where an item came from, as an id and a type string read from source_id and source_type;
 * Serializable lets it travel through Java serialization.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Source(
        @SerializedName("source_id")
        val sourceID: String,
        @SerializedName("source_type")
        val sourceType: String): Serializable

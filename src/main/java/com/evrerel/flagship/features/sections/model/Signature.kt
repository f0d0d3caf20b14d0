package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * <p>
 * Signature model for bylines.
 */
data class Signature(@SerializedName("by_line")
                     var byLine: String?,
                     val alignment: Alignment?,
                     var section: String?,
                     val timestamp: String?,
                     @SerializedName("timestamp_duration")
                     var timestampDuration: Int?,
                     val ratingCharacter: String?,
                     val rating: Int?)
    : Serializable

/*
 * Size values keyed large, medium, small, x-large and x-small; any of them may be missing and read
 * as null.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Dimensions(
    val large: Int?,
    val medium: Int?,
    val small: Int?,
    @SerializedName("x-large")
    val xLarge: Int?,
    @SerializedName("x-small")
    val xSmall: Int?
) : Serializable

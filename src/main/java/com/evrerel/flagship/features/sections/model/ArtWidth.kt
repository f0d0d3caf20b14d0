/*
 * Maps the JSON strings 2 through 8 to widths whose imageFraction rises 0.08 per step; for
 * example, 4 gives 0.33.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class ArtWidth(val imageFraction: Float) {
    @SerializedName("2") XXSMALL(0.17f),
    @SerializedName("3") XSMALL(0.25f),
    @SerializedName("4") SMALL(0.33f),
    @SerializedName("5") MEDIUM(0.41f),
    @SerializedName("6") LARGE(0.49f),
    @SerializedName("7") XLARGE(0.57f),
    @SerializedName("8") XXLARGE(0.65f),
}

package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

/**
 * Screen size classes of the page builder, smallest first; an item's widths give one value per
 * class.
 */
enum class ScreenSize {
    @SerializedName("x-small") XSMALL,
    @SerializedName("small") SMALL,
    @SerializedName("medium") MEDIUM,
    @SerializedName("large") LARGE,
    @SerializedName("x-large") XLARGE
}

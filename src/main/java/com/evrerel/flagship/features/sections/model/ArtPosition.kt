/*
 * Maps hyphenated JSON position strings to constants, for example left-of-headline to
 * LEFT_OF_HEADLINE. Gson yields null for any other value.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class ArtPosition {
    @SerializedName("high") HIGH,
    @SerializedName("low") LOW,
    @SerializedName("left") LEFT,
    @SerializedName("right") RIGHT,
    @SerializedName("left-of-blurb") LEFT_OF_BLURB,
    @SerializedName("left-of-headline") LEFT_OF_HEADLINE,
    @SerializedName("right-of-headline") RIGHT_OF_HEADLINE,
    @SerializedName("right-of-blurb") RIGHT_OF_BLURB,
    @SerializedName("below-headline") BELOW_HEADLINE
}

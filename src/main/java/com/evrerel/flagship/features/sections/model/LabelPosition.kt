/*
 * Gson reads the JSON label position "above-headline" into ABOVE_HEADLINE.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class LabelPosition {
    @SerializedName("above-headline")
    ABOVE_HEADLINE
}

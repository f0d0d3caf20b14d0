/*
 * Maps the JSON type strings to section kinds: Gson reads "section" as PAGE_BUILDER and "link" as
 * WEB.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class TypeSections {
    @SerializedName("section")
    PAGE_BUILDER,
    @SerializedName("link")
    WEB,
    @SerializedName("custom")
    CUSTOM,
    @SerializedName("weather")
    WEATHER;
}

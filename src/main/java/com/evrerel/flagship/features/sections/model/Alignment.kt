/*
 * Maps lowercase JSON alignment strings to constants; Gson yields null for any unlisted string.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class Alignment {
    @SerializedName(value = "center")
    CENTER, @SerializedName(value = "left")
    LEFT, @SerializedName(value = "right")
    RIGHT, @SerializedName(value = "inherit")
    INHERIT
}

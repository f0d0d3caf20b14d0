/*
 * Lists the size steps a section can carry, from xx-small up to xx-gargantuan. Gson maps each JSON
 * string in a SerializedName annotation to its constant when parsing.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

@Suppress("unused")
enum class Size {
    @SerializedName("xx-small")
    XXSMALL,
    @SerializedName("x-small")
    XSMALL,
    @SerializedName("small")
    SMALL,
    @SerializedName("normal")
    NORMAL,
    @SerializedName("large")
    LARGE,
    @SerializedName("x-large")
    XLARGE,
    @SerializedName("xx-large")
    XXLARGE,
    @SerializedName("huge")
    HUGE,
    @SerializedName("x-huge")
    XHUGE,
    @SerializedName("xx-huge")
    XXHUGE,
    @SerializedName("gargantuan")
    GARGANTUAN,
    @SerializedName("x-gargantuan")
    XGARGANTUAN,
    @SerializedName("xx-gargantuan")
    XXGARGANTUAN
}

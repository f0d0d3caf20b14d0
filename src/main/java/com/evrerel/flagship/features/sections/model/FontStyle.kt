/*
 * Lists headline font styles, each parsed from the hyphenated JSON string in its annotation.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class FontStyle {
    @SerializedName("highlight-style") HIGHLIGHT_STYLE,
    @SerializedName("normal-style") NORMAL_STYLE,
    @SerializedName("thin-style") THIN_STYLE
}

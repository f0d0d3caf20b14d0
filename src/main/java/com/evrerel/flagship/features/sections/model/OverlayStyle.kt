/*
 * Overlay text styles mapped by Gson from the JSON values default, secondary and secondary_live;
 * the last becomes LIVE.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class OverlayStyle {
    @SerializedName("default")
    DEFAULT,

    @SerializedName("secondary")
    SECONDARY,

    @SerializedName("secondary_live")
    LIVE,
}

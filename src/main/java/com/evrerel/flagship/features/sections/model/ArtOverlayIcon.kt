/*
 * Maps icon-class JSON strings such as fa-camera to four overlay icon constants.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class ArtOverlayIcon {
    @SerializedName("fa-arrow-circle-right") ARROW,
    @SerializedName("fa-camera") CAMERA,
    @SerializedName("fa-play") PLAY,
    @SerializedName("fa-mobile-story") MOBILE

}

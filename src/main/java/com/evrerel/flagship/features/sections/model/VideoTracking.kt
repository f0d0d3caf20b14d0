/*
 * Holds video tracking values that Video keeps under its omniture key; each snake_case JSON key
 * maps to a nullable String property.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VideoTracking(
        @SerializedName("page_name")
        val pageName: String?,
        @SerializedName("video_source")
        val videoSource: String?,
        @SerializedName("video_section")
        val videoSection: String?,
        @SerializedName("video_name")
        val videoName: String?,
        @SerializedName("video_category")
        val videoCategory: String?
) : Serializable

package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Analytics data of a front.
 */
data class Tracking(
    @SerializedName("page_name") val pageName: String? = null,
    @SerializedName("hierarchy") val hierarchy: String? = null,
    @SerializedName("content_type") val contentType: String? = null,
    @SerializedName("section") val section: String? = null,
    @SerializedName("subsection") val subsection: String? = null
) : Serializable

/*
 * A related-links block with an optional title and a style string, both nullable.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RelatedLinksInfo(
    @SerializedName("title") val title: String? = null,
    @SerializedName("style") val style: String? = null
) : Serializable

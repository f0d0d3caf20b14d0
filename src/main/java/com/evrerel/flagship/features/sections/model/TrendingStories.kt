/*
 * One trending entry with a title and url, both nullable and defaulting to null.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TrendingStories(
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("url")
        var url: String? = null
) : Serializable

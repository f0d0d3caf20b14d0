/*
 * Configuration for a topics screen: heading texts, an image URL, a section id and the top-level
 * Topic list, which nests further topics through each subTopics.
 */
package com.selrator.config

import com.google.gson.annotations.SerializedName
import com.evrerel.android.commons.config.BaseConfig
import java.io.Serializable

class YourNewsTopicsConfig(
        val version: Int,
        @field:SerializedName("image_url") val imageUrl: String,
        @field:SerializedName("heading_text") val headingText: String,
        @field:SerializedName("subheading_text") val subHeadingText: String,
        @field:SerializedName("id") val sectionId: String,
        @field:SerializedName("children") val topics: List<Topic>) : BaseConfig(), Serializable

/*
 * Holds an image with its size, link and caption, read from the image_url key for imageURL.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Featured(
        @SerializedName("image_url") val imageURL: String,
        val width: Int,
        val height: Int,
        val url: String,
        val caption: String) : Serializable

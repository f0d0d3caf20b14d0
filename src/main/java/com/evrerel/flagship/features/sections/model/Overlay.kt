/*
 * Serializable Gson model of a text overlay: primary and secondary text, each with its own
 * OverlayStyle, plus optional prefix and suffix ArtOverlayIcon values, all nullable.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Overlay(val text: String?, val style: OverlayStyle?,
                   @SerializedName("suffix_icon")
                   val suffixIcon: ArtOverlayIcon?,
                   @SerializedName("prefix_icon")
                   val prefixIcon: ArtOverlayIcon?,
                   @SerializedName("secondary_text")
                   val secondaryText: String?,
                   @SerializedName("secondary_style")
                   val secondaryStyle: OverlayStyle?) : Serializable

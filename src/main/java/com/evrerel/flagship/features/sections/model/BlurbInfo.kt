/*
 * Serializable Gson model pairing a blurb's size with its font style, either possibly absent.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BlurbInfo(
    @SerializedName("size")
    val size: Size?,
    @SerializedName("font_style")
    val fontStyle: BlurbStyle?
) : Serializable

/*
 * Gson model of a page's named regions, read from hyphenated JSON keys; the walkers in
 * PageBuilderExt reach only the top, main and bottom regions through regions.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RegionsContainer(@SerializedName("top-content")
                       val topRegion: Region,
                       @SerializedName("main-content")
                       val mainRegion: Region,
                       @SerializedName("right-rail")
                       private val rightRailInt: Region,
                       @SerializedName("bottom-content")
                       val bottomRegion: Region,
                       @SerializedName("top-furniture")
                       val topFurniture: Region?,
                       @SerializedName("bottom-furniture")
                       val bottomFurniture: Region?) : Serializable {
    /**
     * Builds a new list on every access, ordered top, main, bottom; the furniture regions are left
     * out.
     */
    val regions: List<Region>
        get() = mutableListOf(topRegion, mainRegion, bottomRegion)
    /**
     * Returns null whatever right-rail region was parsed.
     */
    val rightRail: Region?
        get() = null
}

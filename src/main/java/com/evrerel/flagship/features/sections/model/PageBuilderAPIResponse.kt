/*
 * Gson model of a page-builder response; checksum and lastModified feed the change checks in
 * PageBuilderExt, and regionsContainer holds the region tree those helpers walk.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PageBuilderAPIResponse(
    val name: String,
    val layout: String,
    val checksum: String,
    @SerializedName("last_modified")
    val lastModified: String,
    val tracking: Tracking,
    @SerializedName("regions")
    val regionsContainer: RegionsContainer,
    @SerializedName("trending_stories")
    var trendingStories: TrendingItems? = TrendingItems()
) : Serializable

package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * {
 *   "items":[
 *      {
 *         "title":"Your Feedback",
 *         "url":"/tbt/"
 *      },
 *      {
 *         "title":"Which Post is the Winningest?",
 *         "url":"/what-is-this/winningest/"
 *      }
 *   ]
 *   }
 */
data class TrendingItems(
        @SerializedName("items")
        var trendingItems: MutableList<TrendingStories> = ArrayList()
) : Serializable

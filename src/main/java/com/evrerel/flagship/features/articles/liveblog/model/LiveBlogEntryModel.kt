/*
 * Holds one live blog entry as read by Gson, mapping the JSON keys date and published_date to the
 * two timestamps and id to entryID.
 */
package com.evrerel.flagship.features.articles.liveblog.model

import com.google.gson.annotations.SerializedName
import com.evrerel.flagship.ArticleModelItem

data class LiveBlogEntryModel(
    @SerializedName("author")
    var author: String = "",

    @SerializedName("items")
    var items: List<ArticleModelItem>,

    @SerializedName("date")
    var lastUpdateTimestamp: Long = 0,

    @SerializedName("published_date")
    var publishedTimestamp: Long = 0,

    @SerializedName("id")
    var entryID: Long = 0
)

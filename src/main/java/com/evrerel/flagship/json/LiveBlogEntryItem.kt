/*
 * Gson-mapped entry of a live blog: author, content items, update and publish timestamps, and id;
 * fields absent from the JSON keep these defaults.
 */
package com.evrerel.flagship.json

import com.google.gson.annotations.SerializedName

data class LiveBlogEntryItem(
        @SerializedName("author")
        var author: String = "",

        @SerializedName("items")
        var items: List<Item> = emptyList(),

        @SerializedName("date")
        var lastUpdateTimestamp: Long = 0,

        @SerializedName("published_date")
        var publishedTimestamp: Long = 0,

        @SerializedName("id")
        var entryID: Long = 0
)

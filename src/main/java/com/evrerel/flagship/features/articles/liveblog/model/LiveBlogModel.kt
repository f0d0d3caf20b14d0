/*
 * Live blog article item as read by Gson, carrying its entries, a type string and platform names,
 * each defaulting to empty.
 */
package com.evrerel.flagship.features.articles.liveblog.model

import com.google.gson.annotations.SerializedName
import com.evrerel.flagship.ArticleModelItem

data class LiveBlogModel(
    @SerializedName("entries")
    var entries: List<LiveBlogEntryModel> = emptyList(),

    @SerializedName("type")
    var type: String = "",

    @SerializedName("platforms")
    var platforms: List<String> = emptyList()
) : ArticleModelItem()

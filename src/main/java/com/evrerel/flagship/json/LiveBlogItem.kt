/*
 * Gson-mapped live-blog content item that extends BaseItem and holds a list of entries and a list
 * of platform strings.
 */
package com.evrerel.flagship.json

import com.google.gson.annotations.SerializedName

class LiveBlogItem(
        @SerializedName("entries")
        var entries: List<LiveBlogEntryItem> = emptyList(),

        @SerializedName("platforms")
        var platforms: List<String> = emptyList()
) : BaseItem() {

    companion object {
        /**
         * Exposes the fixed string "liveblog" to other code.
         */
        val JSON_NAME = "liveblog"
    }
}

/*
 * Gson maps each lowercase JSON type string to its constant, so "gallery" yields GALLERY and
 * "none" yields NONE.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class LinkType {
    @SerializedName("article")
    ARTICLE,
    @SerializedName("blog")
    BLOG,
    @SerializedName("gallery")
    GALLERY,
    @SerializedName("video")
    VIDEO,
    @SerializedName("web")
    WEB,
    @SerializedName("none")
    NONE

}

/*
 * Blurb font styles, read by Gson from "normal-style" and "like-article-body" strings.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class BlurbStyle {
    @SerializedName("normal-style")
    NORMAL_STYLE,
    @SerializedName("like-article-body")
    LIKE_ARTICLE_BODY,
}

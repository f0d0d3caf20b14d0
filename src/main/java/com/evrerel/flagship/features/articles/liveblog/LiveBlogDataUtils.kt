/*
 * Holds one process-wide, mutable list of live blog article URL strings.
 */
package com.evrerel.flagship.features.articles.liveblog

object LiveBlogDataUtils {
    val liveBlogArticleUrls = mutableListOf<String>()
}

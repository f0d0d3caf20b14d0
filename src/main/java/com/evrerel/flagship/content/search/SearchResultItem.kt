/*
 * Declares the display fields one search hit exposes, plus getUrl, which takes a possibly null
 * search id.
 */
package com.evrerel.flagship.content.search

interface SearchResultItem {
    val thumbUrl: String?
    val url: String?
    val headline: String?
    val webHeadline: String?
    val blurb: String?
    val accessLevel: String?
    val byLine: String?
    val systemId: String?
    val displayDateTime: Long?
    val contentType: String?
    fun getUrl(searchId: String?): String?
}

/*
 * Resolves HTTP redirect chains, turns trending and section URLs into short section names and
 * codes, and classifies links by their prefix and domain. The redirect check runs on the IO
 * dispatcher, and fetchRedirectUrlBlocking wraps it so callers that are not coroutines can use it.
 * Most public helpers catch every exception, log it and return a fallback of null, an empty string
 * or false. The companion object holds one section list shared by all instances: saveSections
 * fills it, and isSectionSaved and getSectionsCached read it.
 */
package com.evrerel.flagship.features

import android.util.Log

import com.evrerel.flagship.features.sections.model.SectionModel

import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class TrendingBarHelper {
    /**
     * Follows 3xx responses one hop at a time and returns the last URL reached, but only if at
     * least one redirect happened; a first response that is not a redirect, or any exception,
     * gives null.
     */
    private suspend fun checkForRedirect(originalUrl: String?): String? {
        return withContext(Dispatchers.IO) {
            try {
                var redirect = false
                var requestedUrl = originalUrl
                var hops = 0
                lateinit var url: URL
                lateinit var con: HttpURLConnection
                while (true) {
                    // Like HttpURLConnection's own limit: past 20 redirects the URL gives no result.
                    if (hops++ > MAX_REDIRECTS) throw ProtocolException("Server redirected too many times")
                    url = URL(requestedUrl)
                    con = (url.openConnection() as HttpURLConnection).apply {
                        // Automatic following is off so each 3xx response and its Location header
                        // can be read here.
                        instanceFollowRedirects = false
                    }
                    // Check and follow redirect
                    val responseCode = con.responseCode
                    if (responseCode in 300..399) {
                        // A 3xx with no Location header ends the loop; any earlier hops still
                        // count, so the last resolved URL is returned.
                        val location = con.getHeaderField("Location") ?: break
                        requestedUrl = if (location.startsWith("http")) location else URL(url, location).toString()
                        redirect = true
                    } else break
                }
                con.disconnect()
                if (redirect) requestedUrl else null
            } catch (e: Exception) {
                Log.e("checkForRedirectException", e.stackTraceToString())
                null
            }
        }
    }

    /**
     * Blocks the calling thread until the whole chain has been checked.
     */
    fun fetchRedirectUrlBlocking(url: String): String? {
        return runBlocking { checkForRedirect(url) }
    }

    fun getSectionName(sectionCode: String?): String {
        return try {
            // Drops trailing slashes and keeps the last segment, e.g. /news/local/ gives local; a
            // null code gives an empty string.
            sectionCode?.trimEnd('/')?.substringAfterLast('/') ?: ""
        } catch (e: Exception) {
            Log.e("getSectionNameException", e.stackTraceToString())
            ""
        }
    }

    fun getSectionCode(trendingUrl: String): String? {
        return try {
            // An empty trendingUrl makes last() throw, so the catch below returns null.
            val url = if (trendingUrl.last() != '/') "$trendingUrl/" else trendingUrl
            val trendingName = url.substringAfterLast("")

            if (trendingName.contains("tag")) {
                trendingName.replace("/tag/", "/tags/", ignoreCase = true)
            } else if (trendingName.contains("location")) {
                extractFirstAndLastPortion(trendingName.replace("/location/", "/locations/", ignoreCase = true))
            } else {
                extractLastPortion(url)
            }
        } catch (e: Exception) {
            Log.e("getSectionCodeException", e.stackTraceToString())
            null
        }
    }

    /**
     * Keeps only the outer segments, e.g. /locations/city/area/ gives /locations/area/.
     */
    private fun extractFirstAndLastPortion(path: String): String {
        val parts = path.trim('/').split('/')
        val first = parts.first()
        val last = parts.last()
        return "/$first/$last/"
    }

    /**
     * For example, /news/local/ gives /local/.
     */
    private fun extractLastPortion(path: String): String {
        val parts = path.trim('/').split('/')
        val last = parts.last()
        return "/$last/"
    }

    /**
     * A link counts as external unless it starts with one of three https prefixes, so any http
     * link is external.
     */
    fun isExternalWebLink(webLink: String): Boolean {
        return try {
            !webLink.startsWith("https://www") &&
                    !webLink.startsWith("https://develop") &&
                    !webLink.startsWith("https://preprod")
        } catch (e: Exception) {
            Log.e("isExternalWebLinkException", e.stackTraceToString())
            false
        }
    }

    fun isArticleUrlPatternValid(articleUrl: String, appDomain: String): Boolean {
        return try {
            val baseUrl = extractDomain(appDomain)
            val articleDomain = extractDomain(articleUrl)
            if (articleDomain != baseUrl) return false
            val pattern = Pattern.compile( "")
            val matcher = pattern.matcher(articleUrl)
            matcher.matches()
        } catch (e: Exception) {
            Log.e("isArticleUrlFormatValidException", e.stackTraceToString())
            false
        }
    }

    private fun extractDomain(domain: String): String {
        val regex = "https?://(www\\.)?([^/:]+)".toRegex()
        val matchResult = regex.find(domain)
        return matchResult?.groupValues?.get(2) ?: ""
    }


    companion object {
        /**
         * Because hops is post-incremented before this check, at most 21 connections are opened
         * before the exception.
         */
        private const val MAX_REDIRECTS = 20
        /**
         * getSectionsCached returns this same list typed as List, so later saves show through any
         * reference already handed out.
         */
        private var sectionsCached: MutableList<SectionModel> = mutableListOf()

        @JvmStatic
        fun getSectionsCached(): List<SectionModel> {
            return sectionsCached
        }

        @JvmStatic
        fun isSectionSaved(sectionPath: String): Boolean {
            return try {
                sectionsCached.forEach { sectionModel ->
                    when {
                        // Matches by substring and searches only top-level sections and their
                        // direct children; return exits isSectionSaved itself, not just the
                        // forEach.
                        sectionModel.sectionPath?.contains(sectionPath) == true -> return true
                        sectionModel.childrenSections != null -> {
                            sectionModel.childrenSections!!.forEach { childrenSections ->
                                if (childrenSections.sectionPath?.contains(sectionPath) == true) {
                                    return true
                                }
                            }
                        }

                        else -> {}
                    }
                }
                false
            } catch (e: Exception) {
                Log.e("isSectionSavedException", e.stackTraceToString())
                false
            }
        }

        @JvmStatic
        fun saveSections(sectionsToSave: List<SectionModel>?) {
            // Null or empty input leaves the cache unchanged; otherwise new sections are appended
            // in order, skipping any equal to a cached entry under SectionModel.equals.
            if (sectionsToSave.isNullOrEmpty()) return
            sectionsToSave.forEach { section ->
                if (!sectionsCached.contains(section)) {
                    sectionsCached.add(section)
                }
            }
        }
    }
}

/*
 * Turns byline data into BylineModel objects, either by copying a byline item's header flag and
 * content or by joining author names into one prefixed string. The content and name-list overloads
 * both end in formatByLine and set header to false.
 */
package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.features.articles.models.BylineModel
import com.evrerel.flagship.json.BylineItem
import com.evrerel.flagship.json.NativeContent

object BylineMapper {

    @JvmStatic
    fun getByline(entity: BylineItem): BylineModel {
        val byline = BylineModel()
        byline.header = entity.isHeader
        byline.content = entity.content
        return byline
    }

    @JvmStatic
    fun getByline(entity: NativeContent): BylineModel? {
        val authors = entity.authors?.map { it.name }
        // A missing or empty author list gives null instead of a byline with empty content.
        if (authors != null && authors.isNotEmpty()) {
            return getByline(authors)
        }
        return null
    }

    @JvmStatic
    fun getByline(names: List<String>): BylineModel {
        val byline = BylineModel()
        byline.content = formatByLine(names)
        byline.header = false
        return byline
    }

    fun formatByLine(names: List<String>): String {
        val byline = StringBuilder()
        if (names.size == 1) {
            byline.append(names.first())
        } else {
            // Each name but the last two is followed by ", " and the second-to-last by " and ", so
            // [A, B, C] gives "A, B and C".
            names.forEachIndexed { index, s ->
                byline.append(s)
                when {
                    index == names.size - 2 -> byline.append(" and ")
                    index < names.size - 2 -> byline.append(", ")
                }
            }
        }
        // An empty list leaves the builder empty, so the result is "" with no prefix, and a first
        // name already starting with "By " is not prefixed twice.
        if (byline.isNotEmpty() && !byline.startsWith("By ")) {
            byline.insert(0, "By ")
        }
        return byline.toString()
    }

}

/*
 * Builds the Fonts model: parseFonts reads "sectionfront" and "article" through parseFontSet,
 * which reads "headline" and "body" through parseFont. A null node at any level gives null for
 * that level only. parseFont and parseFonts report and swallow their own throwables; parseFontSet
 * has no catch, so what it throws lands in the catch of parseFonts, its caller.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Font
import com.sollario.configlib.model.Fonts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONObject

open class FontsConfigParser(protected val configInstance: ConfigInstance) {

    open fun parseFont(node: JSONObject?): Font? {
        if (node == null) return null
        try {
            // optInt gives 0 for a missing size or one that cannot be read as an int; a missing
            // color or name gives null.
            return Font(
                color = node.optString("color", null),
                name = node.optString("name", null),
                size = node.optInt("size")
            )
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return null
    }

    open fun parseFonts(node: JSONObject?): Fonts? {
        if (node == null) return null
        try {
            return Fonts(parseFontSet(node.optJSONObject("sectionfront")), parseFontSet(node.optJSONObject("article")))
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return null
    }

    protected open fun parseFontSet(node: JSONObject?): Fonts.FontSet? {
        if (node == null) return null
        return Fonts.FontSet(parseFont(node.optJSONObject("headline")), parseFont(node.optJSONObject("body")))
    }
}

/*
 * Fills a PSConfigEditionRules from the edition rules object by setting its properties one at a
 * time. Scalar fields come straight from opt getters. Five optional string arrays are copied into
 * trimmed lists by the same loop. Any Throwable is reported to ReaderManager and the partly filled
 * rules are discarded in favour of null.
 */
package com.sollario.configlib.parser.config

import android.text.TextUtils
import com.sollario.configlib.ConfigInstance
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigEditionRules
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONObject

open class EditionRulesParser(protected val configInstance: ConfigInstance) : IEditionRulesParser {

    override fun parseEditionRules(node: JSONObject?): PSConfigEditionRules? {
        if (node == null) return null
        try {
            val editionRules = PSConfigEditionRules()
            editionRules.articleview = node.optString("articleview")
            editionRules.autolive = node.optBoolean("autolive")
            editionRules.phoneTemplate = node.optString("phonetemplate")
            // The lowercase "phonetemplate" key wins. The camelCase "phoneTemplate" is read only
            // when the first yields an empty string, whether it is missing or empty.
            if (TextUtils.isEmpty(editionRules.phoneTemplate)) editionRules.phoneTemplate = node.optString("phoneTemplate")
            // A list is assigned only for a non-empty array, so a missing or empty array leaves
            // the property at whatever value PSConfigEditionRules starts with. The same holds for
            // the four arrays below. Non-string entries are kept as their text.
            node.optJSONArray("showHeaderOnSection")?.let {
                val length = it.length()
                if (length > 0) {
                    val list = ArrayList<String>()
                    for (i in 0 until length) {
                        list.add(it.optString(i))
                    }
                    list.trimToSize()
                    editionRules.showHeaderOnSection = list
                }
            }
            node.optJSONArray("excludedSectionPages")?.let {
                val length = it.length()
                if (length > 0) {
                    val list = ArrayList<String>()
                    for (i in 0 until length) {
                        list.add(it.optString(i))
                    }
                    list.trimToSize()
                    editionRules.excludedSectionPages = list
                }
            }
            node.optJSONArray("showSectionOnArticleView")?.let {
                val length = it.length()
                if (length > 0) {
                    val list = ArrayList<String>()
                    for (i in 0 until length) {
                        list.add(it.optString(i))
                    }
                    list.trimToSize()
                    editionRules.showSectionOnArticleView = list
                }
            }
            node.optJSONArray("excludedSectionRibbon")?.let {
                val length = it.length()
                if (length > 0) {
                    val list = ArrayList<String>()
                    for (i in 0 until length) {
                        list.add(it.optString(i))
                    }
                    list.trimToSize()
                    editionRules.excludedSectionRibbon = list
                }
            }
            node.optJSONArray("excludedArticlePages")?.let {
                val length = it.length()
                if (length > 0) {
                    val list = ArrayList<String>()
                    for (i in 0 until length) {
                        list.add(it.optString(i))
                    }
                    list.trimToSize()
                    editionRules.excludedArticlePages = list
                }
            }
            // A missing "placeholderimage" key leaves an empty string, not null.
            editionRules.placeholderImage = node.optString("placeholderimage")
            return editionRules
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }
}

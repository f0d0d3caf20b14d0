/*
 * Turns a JSON string into a CacheKeyModel. Input that is not a String gives null, and malformed
 * JSON is reported to ReaderManager and also gives null.
 */
package com.sollario.configlib.parser

import com.sollario.configlib.model.CacheKeyModel
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.BasicParser
import org.json.JSONObject

/** Reads the cache key document, e.g. {"applicationCache": "1700000000"}. */
open class CacheKeyParser : BasicParser<CacheKeyModel>() {

    override fun parse(input: Any?, position: Int): CacheKeyModel? {
        try {
            if (input is String) {
                val node = JSONObject(input)
                // optString with a null fallback returns null for a missing key, which lets the
                // elvis try the lowercase spelling; if neither key is present, the model holds
                // null.
                return CacheKeyModel(node.optString("applicationCache", null) ?: node.optString("applicationcache", null))
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return null
    }
}

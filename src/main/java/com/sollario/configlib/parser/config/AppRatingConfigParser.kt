/*
 * Maps a JSON object onto AppRatingConfig through Gson reflection over its text. It returns null
 * for a null node, or for any Throwable after reporting it to ReaderManager.
 */
package com.sollario.configlib.parser.config

import com.google.gson.Gson
import com.sollario.configlib.model.AppRatingConfig
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONObject

class AppRatingConfigParser : IAppRatingConfigParser {

    override fun parseAppRatingConfig(node: JSONObject?): AppRatingConfig? {
        if (node == null) return null
        try {
            return Gson().fromJson(node.toString(), AppRatingConfig::class.java)
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }
}

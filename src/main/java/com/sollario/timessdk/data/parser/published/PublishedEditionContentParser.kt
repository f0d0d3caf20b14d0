/*
 * Turns a JSON string into a PublishedEditionContentModel using a new Gson instance on each call;
 * the position argument is not used.
 */
package com.sollario.timessdk.data.parser.published

import com.google.gson.Gson
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.timessdk.data.model.PublishedEditionContentModel

/**
 * Parses published edition content JSON into a [PublishedEditionContentModel].
 */
class PublishedEditionContentParser : BasicParser<PublishedEditionContentModel>() {

    override fun parse(input: Any?, position: Int): PublishedEditionContentModel? {
        try {
            // Input that is not a String, including null, skips parsing and returns null without
            // any report.
            if (input is String) {
                return Gson().fromJson<PublishedEditionContentModel>(input, PublishedEditionContentModel::class.java)
            }
        } catch (ex: Throwable) {
            // Malformed JSON makes Gson throw, and the error is reported before null is returned.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        return null
    }

}

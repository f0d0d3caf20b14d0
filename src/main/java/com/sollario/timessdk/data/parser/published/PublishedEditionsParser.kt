/*
 * Parses a JSON string into a PublishedEditionsModel with Gson. It then walks every group's
 * editions, setting this parser's applicationGuid on each edition and that edition's GUID on each
 * of its pullouts. Null edition lists, null editions and null pullouts are skipped.
 */
package com.sollario.timessdk.data.parser.published

import com.google.gson.Gson
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.timessdk.data.model.PublishedEditionsModel

/**
 * Parser for published editions, setting {@see #applicationGuid} on every edition
 * and the edition GUID on every pullout
 */
open class PublishedEditionsParser(
        /** GUID of the application the editions belong to */
        protected var applicationGuid: String?) : BasicParser<PublishedEditionsModel>() {

    override fun parse(input: Any?, position: Int): PublishedEditionsModel? {
        try {
            if (input is String) {
                val editionModel = Gson().fromJson<PublishedEditionsModel>(input, PublishedEditionsModel::class.java)

                for (item in editionModel) {
                    item.editions?.apply {
                        for (ped in this) {
                            ped?.apply {
                                // The qualified this is required here: inside apply, a bare
                                // applicationGuid would resolve to the edition's own property, and
                                // the line would assign the edition's value to itself.
                                applicationGuid = this@PublishedEditionsParser.applicationGuid
                                pullouts?.apply {
                                    if (isNotEmpty()) {
                                        for (pullout in this) {
                                            pullout?.setEditionGuid(ped.editionGUID)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                return editionModel
            }
        } catch (ex: Throwable) {
            // Parse errors are reported and null is returned; non-String input also returns null,
            // but without a report.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }

        return null
    }
}

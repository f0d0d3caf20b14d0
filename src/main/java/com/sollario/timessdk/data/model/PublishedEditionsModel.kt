/*
 * Gson fills this list of edition groups from JSON. Callers then read flattenedList to get all
 * editions as one list, without the group boundaries.
 */
package com.sollario.timessdk.data.model

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

class PublishedEditionsModel : ArrayList<PublishedEditionsModelItem>() {

    // Collects the non-null editions of every item into a single list
    val flattenedList: List<PublishedEdition>? get() {
        try {
            // A new list is built on every read of the property, so repeated reads repeat the full
            // walk.
            val flattenedList = ArrayList<PublishedEdition>()
            for (section in this) {
                if (!section.editions.isNullOrEmpty()) {
                    for (edition in section.editions as List<PublishedEdition?>) {
                        if (edition != null) {
                            flattenedList.add(edition)
                        }
                    }
                }
            }
            return flattenedList
        } catch (e: Throwable) {
            // Any error during the walk is reported to ReaderManager and the getter yields null,
            // so callers must tell null (failure) apart from an empty list (no editions).
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        return null
    }

}

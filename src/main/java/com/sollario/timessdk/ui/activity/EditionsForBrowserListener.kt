/*
 * Adapts a ListEditionsListener to a SimpleResult callback. Obtained editions, possibly null, are
 * handed on unchanged as browsable items. A failure is reported first and then delivered as null,
 * so the caller sees null both on failure and when the editions list itself is null.
 */
package com.sollario.timessdk.ui.activity

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.util.ListEditionsListener

class EditionsForBrowserListener(private val mListener: Listeners.SimpleResult<List<IBrowsable>?>) : ListEditionsListener {

    override fun editionsObtained(editions: List<TemplateEdition>?) {
        mListener.result(editions)
    }

    override fun failed(ex: ContentException) {
        ReaderManager.reportError(ex)
        mListener.result(null)
    }
}

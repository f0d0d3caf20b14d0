/*
 * Adapts a ListEditionsListener to a SimpleResult of browsable items, so a fetched edition list
 * can feed the browser.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.util.ListEditionsListener

class EditionsForBrowserListener(private val listener: Listeners.SimpleResult<List<IBrowsable>>) :
    ListEditionsListener {
    override fun editionsObtained(editions: List<TemplateEdition>) {
        // Passed through unchanged; List is covariant and TemplateEdition is an IBrowsable.
        listener.result(editions)
    }

    override fun failed(ex: ContentException) {
        ReaderManager.reportError(ex)
        // The caller gets null rather than an empty list, which is how it tells a failure from
        // having no editions.
        listener.result(null)
    }
}

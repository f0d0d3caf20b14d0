/*
 * Forwards an edition picked in the editions browser to the owning EditionsWithToolbarFragment,
 * which loads it together with the optional pullout.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment

class EditionClickHandler(private val fragment: EditionsWithToolbarFragment) :
    EditionsBrowserFragment.EditionBrowserClickHandler {
    override fun clickedEdition(`object`: IBrowsable?, pullout: TemplatePullout?) {
        try {
            // Any exception from loading is reported here instead of propagating back into the
            // browser's click handling.
            fragment.loadEdition(`object`, pullout)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }
}

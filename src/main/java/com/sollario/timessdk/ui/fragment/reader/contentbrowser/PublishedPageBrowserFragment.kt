/*
 * Page browser for a published edition: it sets mVisibility to GONE before the base view setup,
 * and keeps the "arg_edition_id" argument in mEditionGuid.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.os.Bundle
import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

open class PublishedPageBrowserFragment: TemplatePageBrowserFragment() {
    protected var mEditionGuid: String? = null

    override fun setupViews(root: View?) {
        // This is set before super.setupViews runs, so it is already GONE during that call.
        mVisibility = View.GONE

        super.setupViews(root)
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)

        try {
            // If there are no args or no such key, mEditionGuid keeps its current value, which
            // starts as null.
            if (args != null && args!!.containsKey("arg_edition_id")) {
                mEditionGuid = args!!.getString("arg_edition_id")

            }
        }  catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }
}

/*
 * Content listener that, whether saving the page collection succeeds or fails, passes the same
 * pre-parsed result to the template edition callback as a TemplateEdition. The collection
 * delivered here is ignored, so the caller always gets its parsed edition.
 */
package com.sollario.timessdk.sdk.published

import android.util.Log
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.util.ITemplateEditionListener

internal class CreatePublishedEditionDbListener(private val completion: ITemplateEditionListener?, private val parsedResult: Any?): IContentManager.IContentListener<PageCollection> {
    override fun deliverContent(content: PageCollection) {
        completion?.obtainedTemplateEdition(parsedResult as TemplateEdition)
    }
    /**
     * A failure is only logged as a warning; the caller still receives the parsed edition.
     */
    override fun failed(ex: ContentException) {
        Log.w(this::class.java.simpleName, "failed: ", ex)
        completion?.obtainedTemplateEdition(parsedResult as TemplateEdition)
    }
}

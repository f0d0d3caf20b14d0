/*
 * Before the inherited PDF loading runs, chooses the first advert's PDF for the current
 * orientation and writes its content URL into the page's url.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage

open class TemplateAdvertPdf : TemplatePdfPage() {
    override fun getPageContent(pageGroup: PageGroup?, pageContentListener: IContentManager.IContentListener<PageGroup>?) {
        try {
            if (pageGroup?.page is TemplatePage) {
                val page = (pageGroup.page as TemplatePage)
                // Only the first advert is considered, and only when its type is "pdf" or
                // "advert_pdf".
                if (page.adverts?.isNotEmpty() == true && ("pdf" == page.adverts?.get(0)?.type || "advert_pdf" == page.adverts?.get(0)?.type)) {
                    val portPdf = page.adverts?.get(0)?.orientation
                    if (portPdf?.isNotEmpty() == true) {
                        // Unlike the image advert, the default here is portrait: only an explicit
                        // landscape configuration picks "landscape".
                        val bestContentURI = portPdf.get(if (context?.resources?.configuration?.orientation == ORIENTATION_LANDSCAPE) "landscape" else "portrait")
                        if (bestContentURI != null)
                            (pageGroup.page as TemplatePage).url = bestContentURI.contentUrl
                    }
                }
            }
        } catch (ignored: Exception) {
        }
        // Runs in every case, with the page url unchanged when no PDF entry matched or an
        // exception was swallowed.
        super.getPageContent(pageGroup, pageContentListener)
    }
}

/*
 * Decides which page fragment the reader shows for each page group by checking template names,
 * advert types, content types and whether the group is a two-page spread. Cover, rear cover and
 * spread requests first look for PDF template pages; anything else goes to getPageFragment.
 * getPageFragment asks getTemplateFragment and falls back to the parent adapter when that returns
 * null. Every fragment built here gets the same delegate held by the adapter. The
 * double-tap-to-zoom setting is read from the SDK manager each time page arguments are filled.
 */
package com.sollario.timessdk.ui.adapter.pages

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.adapter.reader.PSPagesAdapter
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.fragment.page.PageFragment
import com.sollario.reader_sdk.util.DpsManipUtils
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.fragment.reader.content.SdkTemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplateAdvertImage
import com.sollario.timessdk.ui.fragment.reader.content.TemplateAdvertPdf
import com.sollario.timessdk.ui.fragment.reader.content.TemplateDpsPageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfCoverFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfRearCoverFragment
import com.sollario.timessdk.util.IContentDelegate

/**
 * Adapter for PageFragments from the SDK
 *
 */
open class SdkTemplatesPagesAdapter: PSPagesAdapter {

    /**
     * Set only by the constructor. It is copied into every fragment this adapter creates, so
     * changing it affects only fragments created afterwards.
     */
    var mDelegate: IContentDelegate?

    constructor(fm: FragmentManager?, delegate: IContentDelegate?): super(fm) {
        mDelegate = delegate
    }

    /**
     * A PDF template page gets the dedicated rear-cover fragment. A non-PDF page, or any throw
     * during the check, falls through to the ordinary template lookup.
     */
    override fun getRearCoverPageFragment(pageGroup: PageGroup?): PageFragment {
        try {
            //Check if this is a PDF Page, if so, attempt Add the PDF Page Fragment
            if (DpsManipUtils.isPdfPage(pageGroup?.page as? TemplatePage)) {
                val pdf = TemplatePdfRearCoverFragment()
                pdf.mDelegate = mDelegate
                return pdf
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return getPageFragment(pageGroup)
    }

    /**
     * A null from getTemplateFragment means no template handler matched, so the parent adapter
     * builds its default fragment.
     */
    override fun getPageFragment(pageGroup: PageGroup?): PageFragment {
        //Get Any Template Handlers
        val templateFragment = getTemplateFragment(pageGroup)
        templateFragment?.let {
            return it
        }
        //Else, go normal route
        return super.getPageFragment(pageGroup)
    }

    override fun getCoverPageFragment(pageGroup: PageGroup?): PageFragment {
        try {
            //Check if this is a PDF Page, if so, attempt Add the PDF Page Fragment
            if (DpsManipUtils.isPdfPage(pageGroup?.page as? TemplatePage)) {
                val pdf = TemplatePdfCoverFragment()
                pdf.mDelegate = mDelegate
                return pdf
            }
        }catch (e: Throwable) {
            e.printStackTrace()
        }
        return getPageFragment(pageGroup)
    }

    /**
     * Both sides are cast directly to TemplatePage, so a non-template side throws. The catch then
     * hands the group to the parent's spread fragment. A throw from getPageFragment takes the same
     * path.
     */
    override fun getDPSPageFragment(pageGroup: PageGroup?): PageFragment {
        try {
            //Note this will only accept double page spreads, broken pages will go to normal
            if (pageGroup != null
                && pageGroup.isDualPage
                && DpsManipUtils.isPdfPage(pageGroup.left as TemplatePage?)
                && DpsManipUtils.isPdfPage(pageGroup.right as TemplatePage?)) {
                return TemplateDpsPageFragment().apply {
                    this.mDelegate = this@SdkTemplatesPagesAdapter.mDelegate
                    this.mContent = pageGroup
                }
            }
            //Else, treat as template and pass back to give fragment
            return getPageFragment(pageGroup)
        }catch (e: Throwable) {
            e.printStackTrace()
        }
        return super.getDPSPageFragment(pageGroup)
    }

    /**
     * Returns null when the page is not a TemplatePage. It also returns null when a PDF page fails
     * the single-page test, which sends the caller to the parent adapter.
     */
    protected open fun getTemplateFragment(pageGroup: PageGroup?): PageFragment? {
        val baseReaderPage = pageGroup?.page
        (baseReaderPage as? TemplatePage)?.let { templatePage ->
            if (templatePage.originalTemplateName == "advert" ||
                templatePage.originalTemplateName == "pdf" ||
                templatePage.originalTemplateName == "advert_pdf" ||
                templatePage.originalTemplateName == "jpeg" ||
                templatePage.originalTemplateName == "advert_html"
            ) {
                // Without adverts, only the advert, pdf and advert_pdf names, or a pdf content
                // type, give the PDF advert fragment. For example, a jpeg page with contentType
                // pdf gets it, while advert_html without adverts gets the default template.
                if (templatePage.adverts == null || templatePage.adverts.isNullOrEmpty()) {
                    if (templatePage.originalTemplateName == "advert" ||
                        templatePage.originalTemplateName == "pdf" ||
                        templatePage.originalTemplateName == "advert_pdf" ||
                        templatePage.contentType == "pdf"
                    ) {
                        val pdf = TemplateAdvertPdf()
                        pdf.mDelegate = mDelegate
                        return pdf
                    }

                    return getDefaultTemplateFragment(pageGroup)
                }

                // Only the first advert decides the fragment; later entries are ignored.
                val advert = templatePage.adverts?.get(0)

                when (advert?.type) {
                    "pdf", "advert_pdf" -> {
                        val pdf = TemplateAdvertPdf()
                        pdf.mDelegate = mDelegate
                        return pdf
                    }
                    "jpeg" -> {
                        val image = TemplateAdvertImage()
                        image.mDelegate = mDelegate
                        return image
                    }
                    else -> {
                        //Go to default template
                        return getDefaultTemplateFragment(pageGroup)
                    }
                }
            }
            if (templatePage.originalTemplateName == "page_pdf" ||
                templatePage.originalTemplateName == "replica_pdf_page"
            ) {
                // A single-page fragment is used when the group is not a spread and fit-to-width
                // is on, or when the group holds exactly one page. A spread without fit-to-width
                // gets null here.
                if ((pageGroup != null && !pageGroup.isDualPage && fitToWidth) || (pageGroup != null && pageGroup.pageCount == 1)) {
                    val pdf = TemplatePdfPage()
                    pdf.mDelegate = mDelegate
                    return pdf
                }
            } else if (templatePage.pageType == "template") {
                return getDefaultTemplateFragment(pageGroup)
            }
        }
        // Non-template pages, and template pages matching no rule, reach this line.
        return null
    }

    /**
     * Builds a new fragment on every call, so fragments are never shared between pages.
     */
    protected open fun getDefaultTemplateFragment(pageGroup: PageGroup?): PageFragment? {
        val templateFragment = SdkTemplatePageFragment()
        templateFragment.mDelegate = mDelegate
        return templateFragment
    }

    override fun putArguments(b: Bundle?, pageGroup: PageGroup?, position: Int) {
        super.putArguments(b, pageGroup, position)
        // If no SDK manager instance exists, double-tap zoom is off.
        b?.putBoolean("arg_doubletap", SdkManagerInstance.getInstance()?.shouldAllowDoubleTapToZoom() ?: false)
    }

}

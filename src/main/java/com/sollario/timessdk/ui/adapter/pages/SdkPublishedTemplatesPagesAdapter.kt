/*
 * Makes the published editions' pages adapter hand out a published template page fragment as its
 * default page fragment, carrying the adapter's content delegate.
 */
package com.sollario.timessdk.ui.adapter.pages

import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.fragment.page.PageFragment
import com.sollario.timessdk.ui.fragment.reader.content.SdkPublishedTemplatePageFragment
import com.sollario.timessdk.util.IContentDelegate

/** Pages adapter of published editions: template pages are read from the edition's downloaded files. */
open class SdkPublishedTemplatesPagesAdapter(fm: FragmentManager?, delegate: IContentDelegate?) :
    SdkTemplatesPagesAdapter(fm, delegate) {

    /**
     * The page group is not read, so each call builds a fresh fragment whatever the group is.
     */
    override fun getDefaultTemplateFragment(pageGroup: PageGroup?): PageFragment? {
        val templateFragment = SdkPublishedTemplatePageFragment()
        templateFragment.mDelegate = mDelegate
        return templateFragment
    }
}

/*
 * Applies the base configuration to each page browser fragment, then marks only
 * PublishedPageBrowserFragment instances as zipped.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

class PublishedTemplatePageBrowserContainerFragment: TemplatePageBrowserContainerFragment() {

    override fun configurePageBrowserFragment(fragment: TemplatePageBrowserFragment) {
        super.configurePageBrowserFragment(fragment)

        if(fragment is PublishedPageBrowserFragment){
            fragment.setIsZipped(true)
        }
    }
}

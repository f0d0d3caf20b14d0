package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import com.sollario.reader_sdk.component.images.ImageOptions

/**
 * Bookmarks browser of published editions: the thumbnails of bookmarked pages are looked up in the
 * downloaded edition files first.
 */
open class PublishedMyContentBrowserFragment : MyContentBrowserFragment() {

    override fun buildImageOptions(): ImageOptions {
        val options = super.buildImageOptions()
        options.checkForDownloaded = true
        return options
    }
}

/*
 * Handles the fallback image load that TemplateAdvertImage starts after its first load fails:
 * success and failure alike are logged and then hide that fragment's progress bar, so no further
 * retry follows.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.util.Log
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException

internal class TemplateAdvertImageListener(private val image: TemplateAdvertImage) : IContentManager.IContentListener<ByteContent> {

    override fun failed(ex: ContentException) {
        Log.e(TemplateAdvertImage::class.java.simpleName, "failed: ", ex)
        image.hideProgressBar()
    }

    override fun deliverContent(content: ByteContent?) {
        Log.d(TemplateAdvertImage::class.java.simpleName, "deliverContent: ")
        image.hideProgressBar()
    }
}

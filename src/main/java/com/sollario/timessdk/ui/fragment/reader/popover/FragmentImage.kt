/*
 * Reads the edition guid from the arguments and, in loadContent, shows the image's caption and
 * loads the image through the reader's image manager. The URL comes from the SDK's checkAsset,
 * which is told whether low resolution images should be used for that edition and is given both
 * the full and the small image.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.text.TextUtils
import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.timessdk.SdkManagerInstance

/** One image of an article's media gallery, with its caption. */
open class FragmentImage : FragmentImageAbstract<TemplateImage>() {

    protected var mEditionGuid: String? = null

    override fun setupArguments(args: android.os.Bundle?) {
        super.setupArguments(args)
        mEditionGuid = args?.getString("arg_edition_id")
    }

    override fun loadContent() {
        try {
            // Without content nothing is shown or loaded.
            val image = mContent ?: return
            val caption = image.caption
            mImageTitle?.visibility = View.GONE
            if (TextUtils.isEmpty(caption)) {
                mImageDetails?.visibility = View.GONE
            } else {
                mImageDescription?.text = caption
            }
            val lowRes = SdkManagerInstance.getInstance()?.shouldUseLowResImages(mEditionGuid) ?: false
            // With no SDK instance the full image URL is used; a null or empty result skips the
            // load below.
            val url = SdkManagerInstance.getInstance()?.checkAsset(lowRes, image.image, image.imageSmall, mEditionGuid) ?: image.image
            val view = mImageView
            if (view != null && !url.isNullOrEmpty()) {
                ReaderManagerInstance.getInstance().imageManager?.loadImage(view, url, mImageOptions, ImageLoadListener())
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}

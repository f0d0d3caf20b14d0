/*
 * Builds article pages for published editions. It supplies PublishedTemplateWebViewFragment as the
 * page's WebView and resolves images and section logos from locally cached data.
 * downloadArticleImage appends an image descriptor to mImageArray immediately, then fills in its
 * size and url asynchronously from the cache. Every cache callback, success or failure, decrements
 * mImagesLoading, and whichever brings it to zero calls finishArticleLoading. The counter must
 * therefore match the number of pending cached lookups. onDestroy removes this fragment from the
 * action manager's observers.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.graphics.BitmapFactory
import android.util.Log
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager
import com.sollario.reader_sdk.component.listener.TemplateGenerationListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionContentsModelItem
import org.json.JSONObject

open class SdkPublishedTemplatePageFragment : SdkTemplatePageFragment() {

    /**
     * Passes the custom published template [PublishedTemplateWebViewFragment] to the template
     */
    override fun getWebViewFragment(): PopupWebViewFragment {
        return PublishedTemplateWebViewFragment()
    }

    /**
     * Cached images are embedded via processImage, while a null imageUrl is delegated to the
     * superclass.
     */
    override fun downloadArticleImage(
            imageUrl: String?,
            imageCaption: String?,
            imageCredit: String?,
            link: String?,
            isAdvert: Boolean,
            isVideoThumbnail: Boolean,
            contents: JSONObject,
            listener: TemplateGenerationListener?
    ) {
        try {
            val imageObj = JSONObject()
            imageObj.put("caption", imageCaption)
            imageObj.put("credit", imageCredit)
            imageObj.put("isAdvert", isAdvert)
            // A null link is stored as an empty string, but a null caption or credit is passed to
            // put as is.
            imageObj.put("link", link ?: "")
            imageObj.put("hasVideoIcon", isVideoThumbnail)

            // The descriptor is added before loading, so array order follows call order, not
            // completion order.
            mImageArray.put(imageObj)

            if (imageUrl != null) {
                // The result arrives in a callback, and imageObj is mutated there after it is
                // already in mImageArray.
                mReaderManager?.cacheManager?.getCachedObjectByUrl(imageUrl, object : ICacheManager.CacheDaoListener {
                    override fun success(cachedObject: CachedObject?) {
                        try {
                            // Decrementing before the null check means a missing cached object
                            // still counts toward completion.
                            mImagesLoading--
                            if (cachedObject != null) {
                                try {
                                    val bitmapByteArray: ByteArray? = mReaderManager?.cacheManager?.getCachedBytesFromDisk(cachedObject)
                                    if (bitmapByteArray != null) {
                                        // Decoding bounds only yields width and height without
                                        // allocating a bitmap.
                                        val options: BitmapFactory.Options = BitmapFactory.Options().apply {
                                            inJustDecodeBounds = true
                                        }
                                        BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.size, options)
                                        imageObj.put("width", options.outWidth)
                                        imageObj.put("height", options.outHeight)

                                        // The url key is set only when processImage returns a
                                        // value; otherwise the descriptor has no url.
                                        val encodedImage = processImage(bitmapByteArray)
                                        if (encodedImage != null) {
                                            imageObj.put("url", encodedImage)
                                        }
                                    }
                                } catch (e: Throwable) {
                                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                                }
                            }
                            // Only the callback that brings the counter to zero finishes the
                            // article, so finishArticleLoading runs once per batch.
                            if (mImagesLoading == 0) {
                                finishArticleLoading(listener, contents)
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
                        }
                    }

                    // Failures also decrement, so one missing image cannot stall the page.
                    override fun failure(
                            key: String?,
                            contentException: ContentException?
                    ) {
                        Log.e("Tobias", "Failed: $key")
                        //Failed image
                        mImagesLoading--
                        if (mImagesLoading == 0) finishArticleLoading(listener, contents)
                    }
                })
            } else {
                super.downloadArticleImage(imageUrl, imageCaption, imageCredit, link, isAdvert, isVideoThumbnail, contents, listener)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            // Any failure while building or requesting also hands the image to the superclass.
            super.downloadArticleImage(imageUrl, imageCaption, imageCredit, link, isAdvert, isVideoThumbnail, contents, listener)
        }
    }


    /**
     * Matches logoUrl against each content item's hash ignoring case ("AB12" matches "ab12") and
     * returns that item's url. It returns null when there is no content model or no match; the
     * superclass is used only after an exception.
     */
    override fun getSectionLogo(logoUrl: String?): String? {
        try {
            val logoValues: PublishedEditionContentModel? =
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.getPublishedEditionsContentModel(mEditionGuid)
            if (logoValues != null) {
                val value : PublishedEditionContentsModelItem? = logoValues.find { page -> page?.hash != null && logoUrl?.equals(page.hash, true) == true }
                return value?.url
            }
            return null
        } catch (e: Throwable) {
            e.printStackTrace()
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            return super.getSectionLogo(logoUrl)
        }
    }
    /**
     * super.onDestroy runs first, and any failure to unregister is reported instead of thrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            ReaderManagerInstance.getInstance().actionManager.removeObserver(this)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

}

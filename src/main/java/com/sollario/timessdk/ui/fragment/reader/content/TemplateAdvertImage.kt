/*
 * Shows a single advert image on a reader page and opens the advert's link in a web view when the
 * image is tapped. setupViews finds the image view and hides the details view. loadTemplate then
 * picks the first advert's entry for the current orientation, builds an S3 image URL and tags the
 * view with the image URL and the click URL. Tapping the image reads that click tag, so a tap does
 * nothing until loadTemplate has set it. If the first load fails, the image is retried with a URL
 * from the published edition contents.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

open class TemplateAdvertImage : TemplatePageFragment() {

    /**
     * Set in setupViews; loadTemplate returns at once while this is null.
     */
    protected var mImageView: ImageView? = null
    protected var mImageDetails: View? = null
    protected var mImageUrl: String? = null

    override fun getLayout(): Int {
        return R.layout.fragment_image
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)

        try {
            mImageView = root?.findViewById(R.id.layout_imageview)
            mImageDetails = root?.findViewById(R.id.image_details)
            mImageDetails?.visibility = View.GONE
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun setupComponents() {
        super.setupComponents()

        try {
            mImageView?.setOnClickListener { handleClickedImage(it) }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    protected open fun handleClickedImage(v: View?) {
        try {
            // The click URL is the advert's url that loadTemplate stored in this tag; an unset or
            // non-String tag yields null and the tap is ignored.
            val clickUrl = v?.getTag(com.sollario.reader_sdk.R.id.tag_metaItem) as? String
            if (clickUrl == null || TextUtils.isEmpty(clickUrl)) return
            val action = Action()
            action.name = Action.ActionName.OPEN_CUSTOM_VIEW
            // Default params are added first, then the custom view and URI params are added on top
            // of them.
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
            action.addParam(Action.ActionParam.CUSTOM_VIEW, "webview")
            action.addParam(Action.ActionParam.URI, if (clickUrl.startsWith("http")) clickUrl else "https://$clickUrl")
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun loadTemplate() {
        if (mImageView == null) return
        // Only an explicit portrait configuration gives "portrait"; any other value, or a missing
        // context, gives "landscape".
        val orientation = (if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape")
        val contentUrl = mTemplatePage?.adverts?.firstOrNull()?.orientation?.get(orientation)
        // The entry's contentUrl is needed later as the hash for the fallback lookup, so an entry
        // without one is not loaded.
        if (contentUrl == null || TextUtils.isEmpty(contentUrl.contentUrl))
            return
        val s3 = contentUrl.remoteConfigs?.get("s3")
        val imageUrl = if (s3 != null) "https://" + s3.maskedDomain + "/" + s3.key else ""
        val imageOptions = ImageOptions()
        imageOptions.placeholder = ReaderManagerInstance.getInstance().imageManager.placeholderDrawable
        mImageView?.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, imageUrl)
        mImageView?.setTag(com.sollario.reader_sdk.R.id.tag_metaItem, contentUrl.url)
        ReaderManagerInstance.getInstance().imageManager.loadImage(mImageView, imageUrl, imageOptions, object : IContentManager.IContentListener<ByteContent> {
            override fun failed(ex: ContentException) {
                Log.e(TemplateAdvertImage::class.java.simpleName, "failed: ", ex)
                try {
                    mImageView?.post { mImageView?.setImageDrawable(ReaderManagerInstance.getInstance().imageManager.placeholderDrawable) }
                    // Fall back to the image URL listed in the published edition contents
                    val fallbackUrl = SdkManagerInstance.getInstance()?.publishedEditionsManager?.getPublishedEditionsContentModel(mEditionGuid)?.firstOrNull { it.hash == contentUrl.contentUrl }?.url
                    // The fallback is the url of the first published content entry whose hash
                    // equals the entry's contentUrl; when nothing matches, both the tag and the
                    // retried URL are null.
                    mImageView?.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, fallbackUrl)
                    // The retry listener only logs and hides the progress bar, so there is at most
                    // one retry.
                    ReaderManagerInstance.getInstance().imageManager.loadImage(mImageView, fallbackUrl, imageOptions, TemplateAdvertImageListener(this@TemplateAdvertImage))
                } catch (ignored: Throwable) {
                }
            }

            override fun deliverContent(content: ByteContent?) {
                Log.d(TemplateAdvertImage::class.java.simpleName, "deliverContent: ")
                // The progress bar is hidden here on success; after a failure it is hidden only by
                // the retry's listener.
                hideProgressBar()
            }

        })
    }

    override fun decrypt(): Boolean {
        return false
    }
}

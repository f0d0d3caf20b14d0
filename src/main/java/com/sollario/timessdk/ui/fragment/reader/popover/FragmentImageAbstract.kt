/*
 * Abstract base for a reader fragment that shows one image of type T with an optional title and
 * description. setupArguments fills mContent from the bundle. setupViews builds the shared
 * ImageOptions and finds the views. onViewCreated then hands off to the subclass's loadContent,
 * and ImageLoadListener hides the progress bar when loading ends. After each resume a page-viewed
 * action carrying mContent is sent, and errors in every step go to ReaderManager.reportError
 * instead of being thrown.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.widget.TouchImageView
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

abstract class FragmentImageAbstract<T>() : BaseFragment(), ITrackableFragment {
    /**
     * Set only when the bundle holds a non-null arg_content; otherwise it stays null, and that
     * null is what onPageViewed logs and the page-viewed action carries.
     */
    protected var mContent: T? = null
    protected open var mImageView: TouchImageView? = null
    protected open var mProgressBar: ProgressBar? = null
    protected open var mImageTitle: AppCompatTextView? = null
    protected open var mImageDetails: View? = null
    protected open var mImageDescription: AppCompatTextView? = null
    protected open var mImageOptions: ImageOptions? = null

    override fun getLayout(): Int {
        return R.layout.fragment_image
    }

    override fun setupViews(root: View) {
        super.setupViews(root)
        try {
            // Options are rebuilt on each setupViews call. The drawables come through a null-safe
            // chain, so a missing SDK instance or manager leaves that option null while the
            // resource ids still apply. All three image states use FIT_CENTER.
            mImageOptions = ImageOptions()
            mImageOptions?.placeholderResource = com.sollario.reader_sdk.R.drawable.pagebrowser_placeholder
            mImageOptions?.fallbackResource = com.sollario.reader_sdk.R.drawable.pagebrowser_fallback
            mImageOptions?.errorResource = com.sollario.reader_sdk.R.drawable.pagebrowser_fallback
            mImageOptions?.placeholder = SdkManagerInstance.getInstance()?.readerManager?.imageManager?.placeholderDrawable
            mImageOptions?.fallback = SdkManagerInstance.getInstance()?.readerManager?.imageManager?.fallbackDrawable
            mImageOptions?.error = SdkManagerInstance.getInstance()?.readerManager?.imageManager?.errorDrawable
            mImageOptions?.placeholderUrl = SdkManagerInstance.getInstance()?.readerManager?.configManager?.pageBrowserPlaceholderImage
            mImageOptions?.errorScaleType = ImageView.ScaleType.FIT_CENTER
            mImageOptions?.placeholderScaleType = ImageView.ScaleType.FIT_CENTER
            mImageOptions?.loadedScaleType = ImageView.ScaleType.FIT_CENTER
            mImageOptions?.checkForDownloaded = true

            mImageView = root.findViewById(R.id.layout_imageview)
            mImageDetails = root.findViewById(R.id.image_details)
            // Title and description are looked up inside image_details rather than root, so a
            // layout without that container leaves both null. Colour is applied only to views that
            // were found, because applyTextColor takes a non-null view.
            if(mImageDetails != null){
                mImageTitle = mImageDetails?.findViewById(R.id.image_title)
                if(mImageTitle != null){
                    ReaderManagerInstance.getInstance().stylingManager.applyTextColor(mImageTitle!!, "reader_text_primary")
                }
                mImageDescription = mImageDetails?.findViewById(R.id.image_description)
                if(mImageDescription != null){
                    ReaderManagerInstance.getInstance().stylingManager.applyTextColor(mImageDescription!!, "reader_text_primary")
                }
            }
            mProgressBar = root.findViewById(R.id.progress_bar)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An exception thrown by the subclass's loadContent is reported instead of crashing the
        // fragment.
        try {
            loadContent()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    abstract fun loadContent()

    override fun setupArguments(args: Bundle?) {
        try {
            if (args != null) {
                val nonNullContent = args.getParcelable<Parcelable>("arg_content")
                if (nonNullContent != null) {
                    // T is erased at runtime, so this cast is not checked here; a parcelable of
                    // another type is stored and fails only where it is used as T.
                    mContent = nonNullContent as T?
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected override fun doOnPostResume(goneTo: Boolean) {
        super.doOnPostResume(goneTo)
        // Every post-resume counts as a page view, whatever goneTo is.
        onPageViewed()
    }

    override fun onPageViewed() {
        try {
            ReaderManagerInstance.getInstance().actionManager.notify(createPageViewedAction())
            Log.d(this::class.java.simpleName, "onPageViewed: " + mContent)
            // FirebaseCrashlytics.getInstance() needs an initialised FirebaseApp, so the
            // breadcrumb is written only when at least one app exists in the reader's application
            // context.
            val firebaseApps = FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext)
            if (firebaseApps.isNotEmpty()) {
                FirebaseCrashlytics.getInstance().log(this::class.java.simpleName + ".onPageViewed: ")

            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun pageNotVisible() {

    }

    override fun createPageViewedAction(): Action {
        val pageViewed = Action(Action.ActionName.PAGE_VIEWED, this::class.java.simpleName)
        pageViewed.addParam(Action.ActionParam.CONTENT, mContent)
        return pageViewed
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mImageView = null
    }

    /** Hides the progress bar once the image has loaded or failed to load. */
    protected inner class ImageLoadListener : IContentManager.IContentListener<ByteContent> {
        override fun deliverContent(content: ByteContent?) {
            mProgressBar?.visibility = View.GONE
        }

        override fun failed(ex: ContentException?) {
            mProgressBar?.visibility = View.GONE
        }
    }
}

/*
 * Base compound view that shows one lead edition of a publication type T as a cover image, a title
 * and a download button. Construction reads the optional custom layout attribute first. It then
 * inflates that layout into this view, looks up the three child views and loads the date patterns
 * used to reformat titles. loadLeadEdition posts work to the UI thread, stores the publication and
 * calls the subclass image and title loaders before it sets up the download button. Subclasses
 * drive download and delete and use the protected helpers to move the button between states.
 * Errors are wrapped in ContentException and reported through NewsstandManager instead of being
 * thrown.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import java.text.SimpleDateFormat
import java.util.Locale

abstract class AbstractLeadEditionView<T> @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Default layout, replaced by the leadEditionLayout attribute when it is set, because
     * readAttrs runs before inflation.
     */
    protected open var mLayoutId : Int = R.layout.ps_widget_newsstand_leadedition

    /**
     * Child views stay null until inflation finds them, and stay null if the inflated layout lacks
     * the matching ids, so every use goes through safe calls.
     */
    protected open var mLeadEditionImage: ImageView? = null
    protected open var mLeadEditionTitle: TextView? = null
    open var mLeadEditionDownloadButton: PSDownloadButton? = null
        protected set

    /**
     * Icons handed to the download button in loadEditionDownloadButton; while they are null, the
     * button keeps its own icons.
     */
    open var mDownloadImage: Drawable? = null
    open var mDownloadCompleteImage: Drawable? = null

    /**
     * Title date patterns read from string resources. The first input pattern is tried first, the
     * second only when the first throws, and the output pattern formats the result.
     */
    open var mDateFormatInput: String? = null
    open var mDateFormatInputSecond: String? = null
    open var mDateFormatOutput: String? = null

    init {
        // Must run before inflate so that a layout chosen through XML attributes is the one
        // inflated.
        readAttrs(attrs)

        try {
            // Inflating with this as root attaches the layout's children here, so the lookups
            // below search this view's own tree.
            RelativeLayout.inflate(context, mLayoutId, this)?.apply {
                mLeadEditionImage = findViewById<ImageView>(R.id.ps_newsstand_leadEdition_image)
                mLeadEditionTitle = findViewById<TextView>(R.id.ps_newsstand_leadEdition_title)
                mLeadEditionDownloadButton = findViewById<PSDownloadButton>(R.id.ps_newsstand_leadEdition_downloadButton)
            }

            // If context is null these stay null, which turns off title reformatting in
            // updateTitleText.
            mDateFormatInput = context?.resources?.getString(R.string.ps_dateFormat_leadEdition_input)
            mDateFormatInputSecond = context?.resources?.getString(R.string.ps_dateFormat_leadEdition_inputSecond)
            mDateFormatOutput = context?.resources?.getString(R.string.ps_dateFormat_leadEdition_output)
        } catch (e: Throwable) {
            // A failure here leaves any child views not yet found as null. It is reported, not
            // rethrown, so the view is still created.
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Gathers custom view attributes (if any)
     *
     * @param attrs The attribute set to obtain XML data from.
     */
    protected open fun readAttrs(attrs: AttributeSet?) {
        try {
            context?.obtainStyledAttributes(attrs, R.styleable.PSLeadEditionView)?.apply {
                // Without the attribute, the current layout id is passed back as the default and
                // kept.
                mLayoutId = getResourceId(R.styleable.PSLeadEditionView_leadEditionLayout, mLayoutId)
                // recycle returns the TypedArray to the framework once its value has been read.
                recycle()
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Invoked when the cover is tapped, with the publication passed to the latest
     * loadEditionImageFromUrl call.
     */
    public open var imageClickListener: ((T?) -> Unit)? = null
    public open var blockedClickHandler: (() -> Unit)? = null
    /**
     * Set on the UI thread by loadLeadEdition before the loaders run.
     */
    open var mLeadPublication: T? = null

    abstract fun onResume()

    abstract fun onDestroy()

    abstract fun downloadEdition(readerEdition: T?)

    abstract fun deleteEdition(readerEdition: T?)

    abstract fun addDownloadListener(readerEdition: T?)

    /**
     * loads the Edition to the UI.
     */
    public open fun loadLeadEdition(leadPublication: T?, isDownloaded: Boolean? = false) {
        try {
            // post queues the work on the UI thread, so this method can be called from any thread.
            // The loaders run in the order image, title, download button, after mLeadPublication
            // is set.
            post {
                try {
                    mLeadPublication = leadPublication

                    loadEditionImage(leadPublication)
                    loadEditionTitle(leadPublication)
                    loadEditionDownloadButton(leadPublication, isDownloaded)
                } catch (e : Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.setInternalException(e)
                    NewsstandManager.reportError(contentException)
                }
            }
        } catch (e : Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun updateTitleText(title: String?) {
        try {
            var updatedTitle: String? = title
            // Reformatting runs only when the NewsstandManager flag is on, the title is non-empty
            // and both the input and output patterns are set. Otherwise the title is shown as
            // given.
            if (NewsstandManager.useFormatDateInLeadEdition && title != null && title.length > 0 && !TextUtils.isEmpty(mDateFormatInput) && !TextUtils.isEmpty(mDateFormatOutput)) {
                    try {
                        // Parsing uses the device locale, so month names in titles must match it.
                        // A ParseException here falls through to the second input pattern, and if
                        // that also fails the original title is kept.
                        val date = SimpleDateFormat(mDateFormatInput, Locale.getDefault()).parse(title)
                        if (date != null) {
                            updatedTitle = SimpleDateFormat(mDateFormatOutput, Locale.getDefault()).format(date)
                        }
                    } catch (ex : Throwable) {
                        try {
                            val date = SimpleDateFormat(mDateFormatInputSecond, Locale.getDefault()).parse(title)
                            if (date != null) {
                                updatedTitle = SimpleDateFormat(mDateFormatOutput, Locale.getDefault()).format(date)
                            }
                        } catch (ex: Throwable) {
                            // Do nothing
                        }
                    }
            }

            mLeadEditionTitle?.apply {
                // setText is posted to the title view's queue so the text is applied on the UI
                // thread.
                post() {
                    try {
                        mLeadEditionTitle?.setText(updatedTitle)
                    } catch (e: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, PSLeadEditionView.Companion.TAG)
                        contentException.setInternalException(e)
                        NewsstandManager.reportError(contentException)
                    }
                }
            }
        } catch (e : Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, PSLeadEditionView.Companion.TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * loads the Edition Title.
     */
    abstract fun loadEditionTitle(leadPublication: T?)

    /**
     * loads the Edition Image.
     */
    abstract fun loadEditionImage(leadPublication: T?)

    /**
     * loads the Edition Image from the given url.
     */
    protected open fun loadEditionImageFromUrl(url: String?, path: String?, leadPublication: T?) {
        try {
            // The url is stored as the view tag; Kotlin's toString stores a null url as the text
            // "null".
            mLeadEditionImage?.setTag(R.id.tag_imageUrl, url.toString())

            val options = ImageOptions().apply {
                placeholderResource = R.drawable.cover_placeholder

                // With top-crop turned on, every state (loaded, error, fallback and placeholder)
                // uses MATRIX scaling.
                if (NewsstandManager.useTopCropImages) {
                    loadedScaleType = ImageView.ScaleType.MATRIX
                    errorScaleType = ImageView.ScaleType.MATRIX
                    mFallbackScaleType = ImageView.ScaleType.MATRIX
                    placeholderScaleType = ImageView.ScaleType.MATRIX
                }

                requestedPath = path
            }

            // The listener ignores both outcomes, so the view changes only through what the image
            // manager itself does to the ImageView.
            ReaderManagerInstance.getInstance().imageManager.loadImage(mLeadEditionImage, url, options, object : IContentManager.IContentListener<ByteContent> {
                override fun deliverContent(content: ByteContent?) {
                    // Do nothing
                }

                override fun failed(ex: ContentException) {
                    // Do nothing.
                }
            })

            mLeadEditionImage?.apply {
                // Each call replaces the previous click listener. The lambda captures this call's
                // leadPublication rather than reading mLeadPublication at tap time.
                setOnClickListener { v ->
                    try {
                        imageClickListener?.invoke(leadPublication)
                    } catch (e : Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, PSLeadEditionView.Companion.TAG)
                        contentException.setInternalException(e)
                        NewsstandManager.reportError(contentException)
                    }
                }
            }
        } catch (e : Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, PSLeadEditionView.Companion.TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * loads the Edition Download Button.
     */
    protected open fun loadEditionDownloadButton(leadPublication: T?, isDownloaded: Boolean? = false) {
        try {
            // Only non-null icons are copied, so a null field never clears an icon already on the
            // button.
            if (mDownloadImage != null) {
                mLeadEditionDownloadButton?.mDownloadImage = mDownloadImage
            }

            if (mDownloadCompleteImage != null) {
                mLeadEditionDownloadButton?.mDownloadCompleteImage = mDownloadCompleteImage
            }
        } catch (e : Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, PSLeadEditionView.Companion.TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Resets the download button after a failed download.
     */
    protected open fun downloadFailed(){
        try {
            // Sets the same button state as deletedEdition; both return the button to the
            // not-downloaded look.
            mLeadEditionDownloadButton?.setNotDownloaded()
        } catch (e : Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Marks the download button as downloaded.
     */
    protected open fun downloadComplete() {
        try {
            mLeadEditionDownloadButton?.setDownloadComplete()
        } catch (e: Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Resets the download button after the edition was deleted.
     */
    protected open fun deletedEdition() {
        try {
            mLeadEditionDownloadButton?.setNotDownloaded()
        } catch (e: Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * Keeps the download button in the downloaded state when deletion failed.
     */
    protected open fun failedToDelete(contentException: ContentException) {
        try {
            // Deletion failed, so the button goes back to the download-complete state rather than
            // being left as not downloaded.
            mLeadEditionDownloadButton?.setDownloadComplete()
        } catch (e : Throwable) {
            // Unlike the other handlers, this passes the caught throwable to the ContentException
            // constructor instead of calling setInternalException.
            NewsstandManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, TAG, e)
            )
        }
    }

    companion object {
        /**
         * Tag attached to reported errors; some methods here report with PSLeadEditionView's TAG
         * instead.
         */
        val TAG: String = AbstractLeadEditionView::class.java.simpleName
    }
}

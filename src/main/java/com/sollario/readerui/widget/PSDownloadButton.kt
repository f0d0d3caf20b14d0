/*
 * A FrameLayout-based download button that shows one of several states by switching the
 * visibility, image, tint and padding of three child views inflated from a layout: an
 * indeterminate spinner, a circular progress bar and an icon image. Construction reads the styled
 * attributes first, then inflates the layout, finds the three children, applies the spinner tint
 * and ends in the not-downloaded state. Each state method (working, downloading, progress,
 * complete, not downloaded, reset) posts its view changes to the affected child's message queue,
 * so they run later on the UI thread in the order they were posted. Every Throwable is caught,
 * wrapped in a ContentException with TAG and passed to NewsstandManager.reportError rather than
 * rethrown. Tinting goes through the reader SDK styling manager when one exists and otherwise
 * falls back to a PorterDuff SRC_ATOP colour filter.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.widget.CircularProgressBar
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager

/**
 * Only an (Context, AttributeSet) constructor exists, so the button can only be created with an
 * attribute set, as when inflated from XML.
 */
open class PSDownloadButton(context: Context, attrs: AttributeSet) : FrameLayout(context,  attrs) {

    /**
     * Default layout; readAttrs may replace it before inflation, and a replacement layout needs
     * the ps_downloadButton_image, _progress and _spinner ids, or the matching fields stay null
     * and every ?. call on them does nothing.
     */
    protected open var mLayoutId = R.layout.ps_widget_downloadbutton
    protected open var mProgressBar : CircularProgressBar? = null
    protected open var mSpinner : ProgressBar? = null
    protected open var mDownloadImageView : ImageView? = null
    /**
     * Colour fields hold 0 when the attribute is absent; the constructor and setNotDownloaded
     * treat 0 as "no tint" and skip tinting.
     */
    @ColorInt
    protected open var mIconTintColour = 0
    @ColorInt
    protected open var mCompleteIconTintColour = 0
    @ColorInt
    protected open var mTintColour = 0
    /**
     * Padding values are pixel sizes from getDimensionPixelSize and are applied equally to all
     * four sides of the icon.
     */
    protected open var mIconPadding = 0
    protected open var mCompleteIconPadding = 0
    protected open var mCancelIconPadding = 0
    open var mCancelImage : Drawable? = null
    open var mDownloadSelector : Drawable? = null
    open var mDownloadImage : Drawable? = null
    open var mDownloadCompleteImage : Drawable? = null
    @ColorInt
    protected open var mSpinnerTintColour : Int = 0

    /**
     * readAttrs must run before inflate because it can change mLayoutId; if anything throws, the
     * error is reported and the view is left only partly set up.
     */
    init {
        try {
            readAttrs(attrs)
            val view = inflate(context, mLayoutId, this)

            if (view != null) {
                //Setup image used for icon
                mDownloadImageView = view.findViewById(R.id.ps_downloadButton_image) as ImageView?

                val manager = ReaderManagerInstance.getInstance().stylingManager

                // The selector background, and the general mTintColour on the icon, are applied
                // only when a selector drawable was given in the attributes.
                if (mDownloadSelector != null) {
                    mDownloadImageView?.background = mDownloadSelector
                    if (mTintColour != 0) {
                        applyTintColourToDownloadImage(mTintColour)
                    }
                }

                // The casts are nullable, so a layout without these ids leaves the fields null
                // instead of throwing.
                mProgressBar = view.findViewById(R.id.ps_downloadButton_progress) as CircularProgressBar?
                mSpinner = view.findViewById(R.id.ps_downloadButton_spinner) as ProgressBar?

                if (mSpinnerTintColour != 0) {
                    if (manager != null) {
                        ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(mSpinner, "reader_icon_primary", mSpinnerTintColour)
                        ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(mProgressBar, "reader_icon_primary", mSpinnerTintColour)
                    }
                    else {
                        // The indeterminate drawable is mutated before the filter is set, so the
                        // colour filter does not carry over to other spinners that share the same
                        // drawable state.
                        mSpinner?.indeterminateDrawable?.mutate()?.colorFilter = PorterDuffColorFilter(mSpinnerTintColour, PorterDuff.Mode.SRC_ATOP)
                        mProgressBar?.setColor(mSpinnerTintColour)
                    }
                }

                // Every successfully inflated button starts in the not-downloaded state.
                setNotDownloaded()
            }
        }
        catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Shared tint helper: the styling manager's applyImageTint on the icon view when a manager
     * exists, otherwise a SRC_ATOP colour filter on the ImageView, which applies to whichever
     * drawable it shows.
     */
    private fun applyTintColourToDownloadImage(@ColorInt tintColour: Int) {
        if (ReaderManagerInstance.getInstance().stylingManager != null)
            ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(mDownloadImageView, "reader_icon_primary", tintColour)
        else {
            mDownloadImageView?.setColorFilter(tintColour, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Reads the PSDownloadButton styleable; each drawable is loaded only when its resource id is
     * non-zero, so absent attributes leave the field null, while absent colours and dimensions
     * read as 0.
     */
    protected open fun readAttrs(attrs: AttributeSet) {
        try {
            val a = context?.obtainStyledAttributes(attrs, R.styleable.PSDownloadButton)

            if (a != null) {
                //Setup drawables
                var selectorResourceId = a.getResourceId(R.styleable.PSDownloadButton_buttonSelectorDrawable, 0)
                if (selectorResourceId != 0) {
                    // mutate() gives this button its own drawable state, so later tinting does not
                    // change other users of the same resource.
                    mDownloadSelector = ContextCompat.getDrawable(context, selectorResourceId)?.mutate()
                }

                selectorResourceId = a.getResourceId(R.styleable.PSDownloadButton_iconDrawable, 0)
                if (selectorResourceId != 0) {
                    mDownloadImage = ContextCompat.getDrawable(context, selectorResourceId)?.mutate()
                }

                selectorResourceId = a.getResourceId(R.styleable.PSDownloadButton_completeIconDrawable, 0)
                if (selectorResourceId != 0) {
                    mDownloadCompleteImage = ContextCompat.getDrawable(context, selectorResourceId)?.mutate()
                }

                selectorResourceId = a.getResourceId(R.styleable.PSDownloadButton_cancelIconDrawable, 0)
                if (selectorResourceId != 0) {
                    mCancelImage = ContextCompat.getDrawable(context, selectorResourceId)?.mutate()
                }

                // When the attribute is absent the current mLayoutId is passed as the default, so
                // the built-in layout is kept.
                mLayoutId = a.getResourceId(R.styleable.PSDownloadButton_downloadButtonLayout, mLayoutId)
                mTintColour = a.getColor(R.styleable.PSDownloadButton_tintColour, 0)
                mIconTintColour = a.getColor(R.styleable.PSDownloadButton_iconTintColour, 0)
                mCompleteIconTintColour = a.getColor(R.styleable.PSDownloadButton_completeIconTintColour, 0)
                mIconPadding = a.getDimensionPixelSize(R.styleable.PSDownloadButton_iconPadding, 0)
                mCompleteIconPadding = a.getDimensionPixelSize(R.styleable.PSDownloadButton_completeIconPadding, 0)
                mCancelIconPadding = a.getDimensionPixelSize(R.styleable.PSDownloadButton_cancelIconPadding, 0)
                mSpinnerTintColour = a.getColor(R.styleable.PSDownloadButton_spinnerTintColour, 0)
                a.recycle()
            }
        } catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Downloading state: hides the spinner, shows the progress bar and the cancel icon; the
     * visibility checks read the state at call time, before any still-pending posted changes have
     * run.
     */
    open fun setIsDownloading() {
        try {
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    }
                    catch (ex: Throwable) {
                        val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        exception.internalException = ex
                        NewsstandManager.reportError(exception)
                    }
                }
            }

            // Only posts when the bar is not already visible, so repeated calls do not queue
            // redundant work.
            if (mProgressBar?.visibility != View.VISIBLE) {
                mProgressBar?.post {
                    try {
                        mProgressBar?.visibility = View.VISIBLE
                    }
                    catch (ex: Throwable) {
                        val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        exception.internalException = ex
                        NewsstandManager.reportError(exception)
                    }
                }
            }

            showCancelButton()
        }
        catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * The whole body is posted to the icon view, so it runs after any earlier posts to that view.
     */
    protected open fun showCancelButton() {
        mDownloadImageView?.post {
            try {
                //Show icon
                if (mDownloadImageView?.visibility != View.VISIBLE) {
                    mDownloadImageView?.visibility = View.VISIBLE
                }

                if (mCancelImage != null) {
                    // The drawable and tint are set only when the cancel image is not already
                    // shown, so repeated calls while downloading do not re-tint each time.
                    if (mDownloadImageView?.drawable != mCancelImage) {
                        mDownloadImageView?.setImageDrawable(mCancelImage)
                        applyTintColourToDownloadImage(mIconTintColour)
                    }

                    // Cancel padding is applied only when positive; with 0 the icon keeps whatever
                    // padding the previous state set.
                    if (mCancelIconPadding > 0) {
                        mDownloadImageView?.setPadding(mCancelIconPadding, mCancelIconPadding, mCancelIconPadding, mCancelIconPadding)
                    }
                }
                else {
                    // With no cancel drawable the icon shows a one-colour drawable of white at
                    // alpha 1 of 255, so the view stays visible but shows next to nothing.
                    mDownloadImageView?.setImageDrawable(ColorDrawable(Color.parseColor("#01ffffff")))
                }
            }
            catch (ex: Throwable) {
                val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                exception.internalException = ex
                NewsstandManager.reportError(exception)
            }
        }
    }

    /**
     * Working state: shows the indeterminate spinner unconditionally and the cancel icon, but
     * leaves the progress bar's visibility and value untouched.
     */
    open fun setShowWorking() {
        try {
            mSpinner?.post {
                try {
                    mSpinner?.visibility = View.VISIBLE
                }
                catch (ex: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    exception.internalException = ex
                    NewsstandManager.reportError(exception)
                }
            }

            //Show cancel icon
            showCancelButton()
        }
        catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Complete state: hides the spinner and the progress bar (the latter without a visibility
     * check) and shows the complete icon with its tint and padding.
     */
    open fun setDownloadComplete() {
        try {
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    }
                    catch (ex: Throwable) {
                        val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        exception.internalException = ex
                        NewsstandManager.reportError(exception)
                    }
                }
            }

            mProgressBar?.post {
                try {
                    mProgressBar?.visibility = View.INVISIBLE
                }
                catch (ex: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    exception.internalException = ex
                    NewsstandManager.reportError(exception)
                }
            }

            mDownloadImageView?.post {
                try {
                    // If no complete drawable was configured this sets a null image, leaving only
                    // the background selector visible.
                    mDownloadImageView?.setImageDrawable(mDownloadCompleteImage)
                    applyTintColourToDownloadImage(mCompleteIconTintColour)
                    if (mDownloadImageView?.visibility != View.VISIBLE) {
                        mDownloadImageView?.visibility = View.VISIBLE
                    }

                    // Unlike the cancel icon, padding here falls back to 0 rather than keeping the
                    // previous value, so cancel padding does not carry over.
                    if (mCompleteIconPadding > 0) {
                        mDownloadImageView?.setPadding(mCompleteIconPadding, mCompleteIconPadding, mCompleteIconPadding, mCompleteIconPadding)
                    }
                    else {
                        mDownloadImageView?.setPadding(0, 0, 0, 0)
                    }
                }
                catch (ex: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    exception.internalException = ex
                    NewsstandManager.reportError(exception)
                }
            }
        }
        catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Not-downloaded state: hides the spinner, shows the download icon with its tint, background
     * and padding, hides the progress bar and resets its value to 0.
     */
    open fun setNotDownloaded() {
        try {
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    }
                    catch (ex: Throwable) {
                        val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        exception.internalException = ex
                        NewsstandManager.reportError(exception)
                    }
                }
            }

            //Show download icon
            if (mDownloadImage != null) {
                // The tint is posted to the icon view before the setNotDownloadedState post below,
                // so it runs first on that view's queue.
                if (mIconTintColour != 0) {
                    mDownloadImageView?.post {
                        try {
                            applyTintColourToDownloadImage(mIconTintColour)
                        }
                        catch (ex: Throwable) {
                            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            exception.internalException = ex
                            NewsstandManager.reportError(exception)
                        }
                    }
                }
            }

            // Outside edit mode the icon change is posted like the other changes; in edit mode it
            // is applied immediately on the calling thread.
            if (!isInEditMode()) {
                mDownloadImageView?.post {
                    try {
                        setNotDownloadedState()
                    }
                    catch (ex: Throwable) {
                        val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        exception.internalException = ex
                        NewsstandManager.reportError(exception)
                    }
                }
            }
            else {
                setNotDownloadedState()
            }

            mProgressBar?.post {
                try {
                    if (mProgressBar?.visibility == View.VISIBLE) {
                        mProgressBar?.visibility = View.INVISIBLE
                    }
                    // The value is reset even when the bar was already hidden, so the next
                    // download starts from 0.
                    mProgressBar?.progress = 0f
                }
                catch (ex: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    exception.internalException = ex
                    NewsstandManager.reportError(exception)
                }
            }
        }
        catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Always sets the download image and mIconPadding (even when 0), which clears any cancel or
     * complete padding; the background is restored only when a selector exists and differs from
     * the current one.
     */
    protected open fun setNotDownloadedState() {
        try {
            mDownloadImageView?.let {
                //Show download icon
                it.setImageDrawable(mDownloadImage)
                if (it.visibility != View.VISIBLE) {
                    it.visibility = View.VISIBLE
                }

                mDownloadSelector?.let { selector ->
                    if (it.background != selector) {
                        it.background = selector
                    }
                }

                //Add padding
                it.setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding)
            }
        }
        catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * total defaults to -1, which keeps the current max; for example updateProgress(30, 120) sets
     * max to 120 and progress to 30, and a later updateProgress(60) keeps max 120 and moves to 60.
     */
    open fun updateProgress(progress: Int, total: Int = -1) {
        try {
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    }
                    catch (ex: Throwable) {
                        val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        exception.internalException = ex
                        NewsstandManager.reportError(exception)
                    }
                }
            }

            // progress and total are captured by the posted block, so each call's values are
            // applied in call order.
            mProgressBar?.post {
                try {
                    if (mProgressBar?.visibility != View.VISIBLE) {
                        mProgressBar?.visibility = View.VISIBLE
                    }

                    if (total != -1) {
                        mProgressBar?.max = total
                    }
                    mProgressBar?.progress = progress
                }
                catch (ex: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    exception.internalException = ex
                    NewsstandManager.reportError(exception)
                }
            }
        }
        catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * The listener is set on the icon view only and replaces any earlier one; a Throwable thrown
     * by the handler is reported instead of reaching the view system.
     */
    open fun setClickHandler(clickHandler : () -> Unit) {
        try {
            mDownloadImageView?.setOnClickListener {
                try {
                    clickHandler.invoke()
                }
                catch (ex: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    exception.internalException = ex
                    NewsstandManager.reportError(exception)
                }
            }
        }
        catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Hides all three children without changing drawables or the progress value, unlike
     * setNotDownloaded, which shows the download icon again.
     */
    open fun reset() {
        try {
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    }
                    catch (ex: Throwable) {
                        val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        exception.internalException = ex
                        NewsstandManager.reportError(exception)
                    }
                }
            }

            if (mDownloadImageView?.visibility == View.VISIBLE) {
                mDownloadImageView?.post {
                    try {
                        mDownloadImageView?.visibility = View.INVISIBLE
                    }
                    catch (ex: Throwable) {
                        val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        exception.internalException = ex
                        NewsstandManager.reportError(exception)
                    }
                }
            }

            if (mProgressBar?.visibility == View.VISIBLE) {
                mProgressBar?.post {
                    try {
                        mProgressBar?.visibility = View.INVISIBLE
                    }
                    catch (ex: Throwable) {
                        val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        exception.internalException = ex
                        NewsstandManager.reportError(exception)
                    }
                }
            }
        }
        catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * TAG is the simple class name and is passed to every ContentException this class reports.
     */
    companion object {
        val TAG = PSDownloadButton::class.java.simpleName
    }
}

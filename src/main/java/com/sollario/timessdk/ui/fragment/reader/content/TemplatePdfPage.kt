/*
 * A PDF page fragment that, when its content is a TemplatePage, pads its root view around the
 * header and footer toolbars reported by an IContentDelegate. It also reacts to toolbar and
 * double-tap setting actions, and gives the Puzzles section its own connection-error text and
 * icon. loadPageContent wraps the caller's listener so padding is applied before content is handed
 * on. TOOLBAR_CHANGED actions go through shouldUpdatePadding, which compares against the cached
 * mHeaderHeight and mFooterHeight, before a delayed updatePadding is posted; both methods write
 * that cache. Apart from loadPageContent, each method catches failures and reports them through
 * ReaderManager.reportError instead of throwing.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.sollario.downloads.components.BaseError
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfPageFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

open class TemplatePdfPage : PSPdfPageFragment() {
    /**
     * Header toolbar height last read from the delegate, or 0 without one; shouldUpdatePadding
     * compares new readings against it to detect a change.
     */
    protected var mHeaderHeight: Int = 0

    protected var mFooterHeight: Int = 0

    /**
     * When null, both toolbar heights are read as 0 and the root view's existing top and bottom
     * padding is kept.
     */
    var mDelegate: IContentDelegate? = null

    /**
     * Kept as a single instance so removeCallbacks can cancel a pending post of this same Runnable
     * before a new one is queued.
     */
    protected val updatePadding: Runnable = Runnable { updatePadding() }

    /**
     * Does nothing unless the current content is a TemplatePage; it refreshes the cached toolbar
     * heights, then applies the delegate's top and bottom padding to the root view.
     */
    fun updatePadding() {
        try {
            if (mContent != null && mContent!!.page is TemplatePage) {
                val page =
                    mContent!!.page as TemplatePage

                // update padding
                mHeaderHeight = if (mDelegate != null) mDelegate!!.getHeaderToolbarHeight(
                    page
                ) else 0
                mFooterHeight = if (mDelegate != null) mDelegate!!.getFooterToolbarHeight(
                    page
                ) else 0
                if (mRootView != null) {
                    // A missing delegate falls back to the view's current padding, so the
                    // comparison below finds no change.
                    val paddingTop =
                        mDelegate?.getTopPadding(page) ?: mRootView!!.paddingTop
                    val paddingBottom =
                        mDelegate?.getBottomPadding(page) ?: mRootView!!.paddingBottom
                    // Left and right padding keep their values, and setPadding is only called when
                    // the top or bottom value differs.
                    if (paddingTop != mRootView!!.paddingTop || paddingBottom != mRootView!!.paddingBottom) {
                        mRootView!!.setPadding(
                            mRootView!!.paddingLeft,
                            paddingTop,
                            mRootView!!.paddingRight,
                            paddingBottom
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            // Failures, including Errors since Throwable is caught, are wrapped as an
            // EXCEPTION-reason ContentException tagged with the runtime class's simple name.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
    }

    /**
     * Returns true and stores the new heights when either toolbar height differs from the cache.
     * For example, a cache of 0/0 with the delegate reporting 56/48 gives true and a cache of
     * 56/48, and a repeat call with 56/48 gives false. Any exception gives false.
     */
    fun shouldUpdatePadding(page: TemplatePage): Boolean {
        try {
            val headerToolbarHeight =
                if (mDelegate != null) mDelegate!!.getHeaderToolbarHeight(page) else 0
            val footerToolbarHeight =
                if (mDelegate != null) mDelegate!!.getFooterToolbarHeight(page) else 0
            if (headerToolbarHeight != mHeaderHeight || footerToolbarHeight != mFooterHeight) {
                mHeaderHeight = headerToolbarHeight
                mFooterHeight = footerToolbarHeight
                return true
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
        return false
    }

    override fun loadPageContent(
        pageGroup: PageGroup?,
        contentListener: IContentManager.IContentListener<PageGroup>?
    ) {
        // Passes failures through untouched and only steps in on successful delivery.
        val internalListener = object : IContentManager.IContentListener<PageGroup> {
            override fun deliverContent(content: PageGroup?) {
                // Tests the requested pageGroup rather than the delivered content; updatePadding
                // itself reads mContent.
                if (pageGroup?.page is TemplatePage) {
                    // Runs before the caller's deliverContent, so the padding is already set when
                    // the caller receives the content.
                    updatePadding()
                }
                contentListener?.deliverContent(content)
            }

            override fun failed(ex: ContentException?) {
                contentListener?.failed(ex)
            }
        }
        super.loadPageContent(pageGroup, internalListener)
    }

    override fun handleAction(action: Action?): Boolean {
        try {
            when (action?.name) {
                ActionName.TOOLBAR_CHANGED -> {
                    // Because shouldUpdatePadding also writes the cache, repeated TOOLBAR_CHANGED
                    // actions with unchanged heights post nothing.
                    if ((mContent != null) && (mContent?.page is TemplatePage) && shouldUpdatePadding(
                            mContent?.page as TemplatePage
                        )
                    ) {
                        // Cancelling first means a burst of toolbar changes leads to one
                        // updatePadding run, 333 ms after the last change. Nothing is posted while
                        // mRootView is null.
                        mRootView?.removeCallbacks(updatePadding)
                        mRootView?.postDelayed(updatePadding, 333.toLong())
                    }
                }

                // Only the "enableDoubleTap" flag is handled, and only with a Boolean VALUE; other
                // flags, missing values or non-Boolean values fall through with no change.
                ActionName.UPDATE_SETTING -> if (action!!.params!!.containsKey(
                        ActionParam.FLAG
                    )
                ) {
                    val key: Any? = action.params!![ActionParam.FLAG]
                    if (key is String && key == "enableDoubleTap") {
                        if (action.params!!.containsKey(ActionParam.VALUE)) {
                            val value = action.params!![ActionParam.VALUE] as? Boolean
                            if (value != null) {
                                // Stores the flag and pushes it straight to the PDF view control,
                                // so double-tap zoom changes on the page already shown.
                                this.mDoubleTapEnable = value
                                mPdfViewCtrl.setAllowDoubleTapZoom(mDoubleTapEnable)
                            }
                        }
                    }
                }

                else -> {}
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
        // The base handler always runs afterwards and its result is returned, whatever this method
        // did with the action.
        return super.handleAction(action)
    }

    /**
     * For a TemplatePage in the "Puzzles" section (case-insensitive) whose error matches
     * CONNECTION_ERROR, returns the puzzles-specific message. Any other case, or an exception such
     * as a null mContent, falls back to the base text.
     */
    override fun translateException(error: BaseError?): String {
        try {
            if (mContent!!.page is TemplatePage) {
                val templatePage = mContent!!.page as TemplatePage?

                if (templatePage != null && ContentException.Reason.CONNECTION_ERROR == error && templatePage.getSection()
                        .equals("Puzzles", ignoreCase = true)
                ) {
                    return getString(R.string.puzzles_error_message)
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
        return super.translateException(error)
    }

    /**
     * Under the same Puzzles and connection-error condition as translateException, returns the
     * refresh drawable instead of the base icon. The context check guards requireContext.
     */
    override fun getErrorIcon(error: BaseError?): Drawable? {
        try {
            if (context != null) {
                if (mContent!!.page is TemplatePage) {
                    val templatePage = mContent!!.page as TemplatePage?

                    if (templatePage != null && ContentException.Reason.CONNECTION_ERROR == error && templatePage.getSection()
                            .equals("Puzzles", ignoreCase = true)
                    ) {
                        return ContextCompat.getDrawable(
                            requireContext(),
                            com.sollario.reader_sdk.R.drawable.ic_refresh
                        )
                    }
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
        return super.getErrorIcon(error)
    }

    /**
     * Tints after the base class has shown the bar: white for both drawables in dark mode,
     * otherwise the configured brand colour.
     */
    override fun showProgressBar() {
        super.showProgressBar()
        try {
            if (mProgressBar != null) {
                if (SdkManagerInstance.getInstance()?.readerManager?.isDarkMode == true) {
                    val indeterminateDrawable: Drawable? =
                        mProgressBar!!.getIndeterminateDrawable()
                    indeterminateDrawable?.setColorFilter(
                        Color.WHITE,
                        PorterDuff.Mode.SRC_ATOP
                    )
                    val progressDrawable: Drawable? = mProgressBar!!.getProgressDrawable()
                    progressDrawable?.setColorFilter(
                        Color.WHITE,
                        PorterDuff.Mode.SRC_ATOP
                    )
                } else {
                    val brandColour: String? =
                        SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor
                    // The brand colour is applied only when the config string is non-empty and
                    // converts to a non-zero value; otherwise the bar keeps the base tint.
                    if (brandColour != null && !TextUtils.isEmpty(brandColour)) {
                        val color: Int = ColourUtils.convertRgbToColour(brandColour)
                        if (color != 0) {
                            val progressDrawable: Drawable? = mProgressBar!!.getProgressDrawable()
                            progressDrawable?.setColorFilter(
                                color,
                                PorterDuff.Mode.SRC_ATOP
                            )
                            val indeterminateDrawable: Drawable? =
                                mProgressBar!!.getIndeterminateDrawable()
                            indeterminateDrawable?.setColorFilter(
                                color,
                                PorterDuff.Mode.SRC_ATOP
                            )
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
    }

    /**
     * Unregisters this fragment as an observer of the action manager after the base teardown, and
     * reports any failure instead of throwing.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
    }
}

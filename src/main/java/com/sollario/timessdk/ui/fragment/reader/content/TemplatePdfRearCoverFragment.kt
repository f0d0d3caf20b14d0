/*
 * Extends the reader SDK's PDF rear-cover fragment for "template" pages, keeping the root view's
 * padding in step with toolbar heights and padding supplied by an IContentDelegate. Padding is
 * rechecked on the UI thread when content is delivered, before the caller's listener sees it, and
 * again with a delay when a TOOLBAR_CHANGED action arrives. shouldUpdatePadding caches the header
 * and footer heights in mHeaderHeight and mFooterHeight, so unchanged heights cause no work.
 * UPDATE_SETTING actions can toggle double-tap zoom, connection errors in a Puzzles section get
 * their own message and icon, and the progress bar is tinted for dark mode or the brand colour.
 * Exceptions in these hooks are reported through ReaderManager instead of being thrown.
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
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfRearCoverFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

open class TemplatePdfRearCoverFragment : PSPdfRearCoverFragment() {

    /**
     * When null, both heights fall back to 0 and the root keeps its current top and bottom
     * padding.
     */
    open var mDelegate: IContentDelegate? = null

    /**
     * Last toolbar heights seen; shouldUpdatePadding compares against them and overwrites them on
     * change, and updatePadding also refreshes them.
     */
    protected open var mHeaderHeight = 0
    protected open var mFooterHeight = 0

    override fun getPageTypeDef(): String {
        return "template"
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.let {
                it.removeObserver(this)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Held as one instance so removeCallbacks can cancel an earlier post of the same object; a
     * fresh lambda per post could not be removed.
     */
    protected open val updatePadding: Runnable = Runnable {
        updatePadding();
    }

    open fun updatePadding() {
        try {
            mContent?.page?.let { page ->
                if (page is TemplatePage) {
                    // Refreshing the cache here keeps a later shouldUpdatePadding comparison from
                    // reporting a change that has already been applied.
                    mHeaderHeight = mDelegate?.getHeaderToolbarHeight(page) ?: 0
                    mFooterHeight = mDelegate?.getFooterToolbarHeight(page) ?: 0
                    mRootView?.let { root ->
                        // check for padding set in the delegate
                        val topPadding = mDelegate?.getTopPadding(page) ?: root.paddingTop
                        val bottomPadding = mDelegate?.getBottomPadding(page) ?: root.paddingBottom
                        // setPadding is skipped when nothing changed, avoiding a needless layout
                        // request.
                        if (topPadding != root.paddingTop || bottomPadding != root.paddingBottom) {
                            root.setPadding(root.paddingLeft, topPadding, root.paddingRight, bottomPadding)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Returns true only when either height differs from the cache, storing the new pair. With
     * cache 0/0 and the delegate giving 56/0, it returns true and caches 56/0, and the next call
     * with the same heights returns false. If the delegate throws, the cache is left as it was and
     * false is returned.
     */
    open fun shouldUpdatePadding(page: TemplatePage): Boolean {
        val headerHeight: Int
        val footerHeight: Int
        try {
            headerHeight = mDelegate?.getHeaderToolbarHeight(page) ?: 0
            footerHeight = mDelegate?.getFooterToolbarHeight(page) ?: 0
            if (headerHeight != mHeaderHeight || footerHeight != mFooterHeight) {
                mHeaderHeight = headerHeight
                mFooterHeight = footerHeight
                return true

            }
        } catch (e: java.lang.Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))

        }
        return false
    }

    override fun loadPageContent(pageGroup: PageGroup?, contentListener: IContentManager.IContentListener<PageGroup>?) {
        super.loadPageContent(pageGroup, object : IContentManager.IContentListener<PageGroup> {
            override fun deliverContent(content: PageGroup?) {
                // deliverContent may be called off the UI thread; posting here lets the padding
                // change touch views safely and means the caller's listener is also invoked on the
                // UI thread, after padding.
                PSThreadManager.getInstance().submitOnUiThread {
                    content?.page?.let { page ->
                        if (page is TemplatePage) {
                            // The check uses the delivered page, but updatePadding itself reads
                            // mContent's page.
                            if (shouldUpdatePadding(page))
                                updatePadding();
                        }
                    }
                    contentListener?.deliverContent(content)
                }
            }

            // Failures are passed straight through on whatever thread reported them, with no
            // padding work.
            override fun failed(ex: ContentException?) {
                contentListener?.failed(ex)
            }
        })
    }

    override fun handleAction(action: Action?): Boolean {

        try {
            when (action?.name) {
                Action.ActionName.TOOLBAR_CHANGED -> {
                    mContent?.page?.let { page ->
                        if (page is TemplatePage) {
                            if (shouldUpdatePadding(page)) {
                                // Cancels any pending update and reschedules it 333 ms later, so a
                                // burst of toolbar changes produces one padding pass. The cache
                                // was already updated by the check above.
                                mRootView?.removeCallbacks(updatePadding);
                                mRootView?.postDelayed(updatePadding, 333);
                            }
                        }
                    }
                }

                Action.ActionName.UPDATE_SETTING -> {
                    action.params.let { params ->
                        if (params.containsKey(Action.ActionParam.FLAG)) {
                            val flag = params[Action.ActionParam.FLAG]
                            if (flag is String) {
                                // Only the "enableDoubleTap" flag with a Boolean VALUE is acted
                                // on; any other flag or value type is ignored.
                                if (flag == "enableDoubleTap") {
                                    if (params.containsKey(Action.ActionParam.VALUE)) {
                                        params[Action.ActionParam.VALUE]?.let { paramValue ->
                                            if (paramValue is Boolean) {
                                                mDoubleTapEnable = paramValue
                                                mPdfViewCtrl.setAllowDoubleTapZoom(mDoubleTapEnable)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        } catch (e: java.lang.Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))

        }

        // The base class receives every action, whether or not it was handled above or threw.
        return super.handleAction(action)
    }

    override fun translateException(error: BaseError?): String {
        try {
            val page = mContent.page
            val templatePage = page as? TemplatePage

            templatePage?.let { templatePageNN ->
                // Puzzle issues...
                if (ContentException.Reason.CONNECTION_ERROR == error && templatePageNN.section.equals("Puzzles", true)) {
                    return getString(R.string.puzzles_error_message)
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        // Reached for non-Puzzles pages, other errors, or after a caught exception.
        return super.translateException(error)
    }

    override fun getErrorIcon(error: BaseError?): Drawable? {
        try {
            context?.let {
                val page = mContent.page
                val templatePage = page as? TemplatePage

                templatePage?.let { templatePageNN ->
                    // Puzzle issues...
                    if (ContentException.Reason.CONNECTION_ERROR == error && templatePageNN.section.equals("Puzzles", true)) {
                        // Uses the reader SDK's refresh drawable; with no attached context this
                        // branch is skipped and the base icon is used.
                        return ContextCompat.getDrawable(it, com.sollario.reader_sdk.R.drawable.ic_refresh)
                    }
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return super.getErrorIcon(error)
    }

    override fun showProgressBar() {
        super.showProgressBar()
        try {
            mProgressBar?.let { progressBar ->

                //check if brand color is set and if so, we're changing the color on runtime.
                val readerManager = SdkManagerInstance.getInstance()?.readerManager

                // If we're in dark mode then invert loader colour to white
                if (readerManager?.isDarkMode == true) {
                    progressBar.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    progressBar.progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    return
                }

                var brandColor = SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor
                // Both null and an empty string leave the default progress colours.
                if (brandColor != null && !TextUtils.isEmpty(brandColor)) {
                    val c = ColourUtils.convertRgbToColour(brandColor)
                    // A converted value of 0 is skipped, leaving the bar's existing tint.
                    if (c != 0) {
                        progressBar.progressDrawable?.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
                        progressBar.indeterminateDrawable?.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);

                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}

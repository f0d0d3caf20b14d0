/*
 * Displays template-type PDF cover pages and keeps the root view's top and bottom padding in step
 * with the header and footer toolbar heights reported by an optional delegate. When content is
 * delivered or a TOOLBAR_CHANGED action arrives, shouldUpdatePadding compares the delegate's
 * heights with the cached mHeaderHeight and mFooterHeight and refreshes that cache; only on a
 * change is updatePadding run, either directly on the UI thread or as a delayed Runnable. The same
 * action handler switches double-tap zoom on or off. Puzzles sections get their own
 * connection-error text and icon, and the progress bar is tinted white in dark mode or otherwise
 * in the brand colour.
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
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfCoverFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

open class TemplatePdfCoverFragment: PSPdfCoverFragment() {
    /**
     * Source of toolbar heights and paddings. When it is null, both heights count as 0 and the
     * view keeps its current padding.
     */
    var mDelegate : IContentDelegate? = null

    /**
     * Kept as one stored Runnable so removeCallbacks can match the Runnable passed to postDelayed. A
     * new lambda on each call would never be removed.
     */
    protected val updatePadding = Runnable { updatePadding() }

    /**
     * Last toolbar heights seen for the page. shouldUpdatePadding compares against these values
     * and overwrites them, so they hold state between calls.
     */
    protected var mHeaderHeight = 0
    protected var mFooterHeight = 0

    override fun getPageTypeDef(): String {
        return "template"
    }
    
    /**
     * Acts only when the current page is a TemplatePage. It refreshes the cached heights, then
     * applies the delegate's top and bottom padding, falling back to the view's own values and
     * always keeping left and right as they are.
     */
    fun updatePadding(){
        try{
            mContent?.let { content ->
                content.page?.let { page ->
                    if(page !is TemplatePage){
                        return
                    }

                    mHeaderHeight = if(mDelegate != null) mDelegate?.getHeaderToolbarHeight(page)!! else 0
                    mFooterHeight = if(mDelegate != null) mDelegate?.getFooterToolbarHeight(page)!! else 0
                    mRootView?.let { view ->
                        val paddingTop = mDelegate?.getTopPadding(page) ?: view.paddingTop
                        val paddingBottom = mDelegate?.getBottomPadding(page) ?: view.paddingBottom

                        // setPadding is skipped when nothing changed, so the view is not asked to
                        // lay itself out again for no reason.
                        if(paddingTop != view.paddingTop || paddingBottom != view.paddingBottom){
                            view.setPadding(view.paddingLeft, paddingTop, view.paddingRight, paddingBottom)
                        }
                    }
                }
            }
        }catch (e: Throwable){
            // Failures are reported rather than rethrown, so a faulty delegate cannot crash the
            // fragment.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    /**
     * Returns true only when either height differs from the cache, and it stores the new heights
     * as a side effect. For example, with a cached 0/0 and a delegate returning 56/0, the first
     * call returns true and caches 56/0, and an identical second call returns false. An exception
     * gives false.
     */
    fun shouldUpdatePadding(page: TemplatePage): Boolean{
        try{
            val headerHeight = if(mDelegate != null) mDelegate?.getHeaderToolbarHeight(page)!! else 0
            val footerHeight = if(mDelegate != null) mDelegate?.getFooterToolbarHeight(page)!! else 0

            if(headerHeight != mHeaderHeight || footerHeight != mFooterHeight){
                mHeaderHeight = headerHeight
                mFooterHeight = footerHeight

                return true
            }
        }catch (e: Exception){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        try{
            // Unregisters this fragment so the action manager stops sending it actions once it is
            // destroyed.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        }catch (e: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun loadPageContent(pageGroup: PageGroup?, contentListener: IContentManager.IContentListener<PageGroup>?) {
        // Wraps the caller's listener so the padding check runs on the UI thread before the caller
        // sees the content.
        super.loadPageContent(pageGroup, object :  IContentManager.IContentListener<PageGroup> {
            override fun deliverContent(content: PageGroup?) {
                PSThreadManager.getInstance().submitOnUiThread {
                    content?.let { content ->
                        content.page?.let { page ->
                            if(page is TemplatePage && shouldUpdatePadding(page)){
                                updatePadding()
                            }
                        }
                    }
                    // The caller receives the content even when the page is not a template or its
                    // padding is unchanged.
                    contentListener?.deliverContent(content)
                }
            }

            // Failures pass straight through with no padding work.
            override fun failed(ex: ContentException?) {
                contentListener?.failed(ex)
            }
        })
    }

    override fun handleAction(action: Action?): Boolean {
        try {
            action?.let { action ->
                when (action.name) {
                    // Bursts of toolbar changes are debounced. Removing any pending updatePadding
                    // before posting a new one means changes that arrive within 333 ms of each
                    // other end in a single padding update.
                    Action.ActionName.TOOLBAR_CHANGED -> {
                        mContent?.let { content ->
                            content.page?.let { page ->
                                if(page is TemplatePage && shouldUpdatePadding(page)){
                                    mRootView?.let { view ->
                                        view.removeCallbacks(updatePadding)
                                    }
                                    mRootView?.postDelayed(updatePadding, 333)
                                }
                            }
                        }

                    }
                    // Handles only the "enableDoubleTap" flag. The value is applied only if it is
                    // a Boolean, and any other type or a missing value is ignored.
                    Action.ActionName.UPDATE_SETTING -> {
                        action.params.let { params ->
                            if (params.containsKey(Action.ActionParam.FLAG)) {
                                val flag = params[Action.ActionParam.FLAG]
                                when (flag as? String) {
                                    "enableDoubleTap" -> {
                                        if (params.containsKey(Action.ActionParam.VALUE)) {
                                            val value = params[Action.ActionParam.VALUE] as? Boolean
                                            if (value != null) {
                                                mDoubleTapEnable = value
                                                // Pushes the new setting into the PDF view at once,
                                                // so the change takes effect without reloading the
                                                // page.
                                                mPdfViewCtrl.setAllowDoubleTapZoom(mDoubleTapEnable)
                                            }
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        // The superclass always sees the action too, and its result becomes the return value,
        // whether or not a case above matched.
        return super.handleAction(action)
    }


    /**
     * Swaps in a puzzles-specific message when the error is compared equal to the connection-error
     * reason and the page's section is "Puzzles", ignoring case. Every other case uses the
     * superclass text.
     */
    override fun translateException(ex: BaseError?): String {
        try {
            val page = mContent.page as? TemplatePage
            if (page != null && ex == ContentException.Reason.CONNECTION_ERROR && page.section.equals("Puzzles", true)) {
                return getString(R.string.puzzles_error_message)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return super.translateException(ex)
    }

    /**
     * Same condition as translateException, but it returns a refresh icon instead. It needs an
     * attached context, otherwise the superclass icon is used.
     */
    override fun getErrorIcon(ex: BaseError?): Drawable? {
        try {
            context?.let { context ->
                val page = mContent.page as? TemplatePage
                if (page != null && ex == ContentException.Reason.CONNECTION_ERROR && page.section.equals("Puzzles", true)) {
                    return ContextCompat.getDrawable(context, com.sollario.reader_sdk.R.drawable.ic_refresh)
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return super.getErrorIcon(ex)
    }

    /**
     * Tinting runs after the superclass has shown the bar. Dark mode forces white on both
     * drawables, and the applied flag then stops the brand colour from overriding it.
     */
    override fun showProgressBar() {
        super.showProgressBar()
        try{
            mProgressBar?.let { progress ->
                var applied = false
                SdkManagerInstance.getInstance()?.let { manager ->
                    manager.readerManager?.let { reader ->
                        if(reader.isDarkMode()){
                            applied = true
                            progress.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                            progress.progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                        }
                    }
                }

                if(!applied){
                    SdkManagerInstance.getInstance()?.let { manager ->
                        manager.configModel?.app?.theme?.brandColor?.let { code ->
                            if (!TextUtils.isEmpty(code)) {
                                val brandColor = ColourUtils.convertRgbToColour(code)
                                // The brand colour is used only when the config string is
                                // non-empty and converts to a non-zero value. A zero result leaves
                                // the default tint in place.
                                if(brandColor != 0) {
                                    progress.progressDrawable?.setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP)
                                    progress.indeterminateDrawable?.setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP)
                                }
                            }
                        }
                    }
                }
            }
        }catch (e: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }
}

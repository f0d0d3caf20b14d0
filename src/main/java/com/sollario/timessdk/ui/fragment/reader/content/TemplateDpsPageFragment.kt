/*
 * A PDF page fragment for pages of type "template". It pads its root view to make room for header
 * and footer toolbars whose sizes come from `mDelegate`, and it customises error text, error icons
 * and progress-bar colours. Loaded content passes through `loadPageContent`, which re-checks the
 * toolbar heights and applies padding on the UI thread before forwarding the content. A
 * `TOOLBAR_CHANGED` action repeats the check and posts a delayed padding update. `mHeaderHeight`
 * and `mFooterHeight` are a shared cache that both `shouldUpdatePadding` and `updatePadding`
 * overwrite. Failures are caught and passed to `ReaderManager.reportError` instead of being
 * thrown.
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
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfDPSPageFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

open class TemplateDpsPageFragment : PSPdfDPSPageFragment()
{
    /**
     * With no delegate, both toolbar heights count as 0 and the current padding is kept unchanged.
     */
    var mDelegate: IContentDelegate? = null
    /**
     * One `Runnable` instance is kept so that `removeCallbacks` can cancel a pending post; a fresh
     * lambda on each call would never match the queued one.
     */
    protected val updatePadding = Runnable { updatePadding() }
    /**
     * Last toolbar heights seen, which `shouldUpdatePadding` compares against to detect a change.
     */
    protected var mHeaderHeight:Int = 0
    protected var mFooterHeight:Int = 0

    override fun getPageTypeDef(): String = "template"
    override fun getContentType(): String = "template"

    /**
     * Refreshes the cached heights and then asks the delegate for the top and bottom padding.
     * `setPadding` is called only when either value differs from the view's current padding, which
     * avoids an extra relayout.
     */
    fun updatePadding()
    {
        try
        {
            mContent?.page?.let { page ->
                if (page is TemplatePage) {
                    mHeaderHeight = mDelegate?.getHeaderToolbarHeight(page) ?: 0
                    mFooterHeight = mDelegate?.getFooterToolbarHeight(page) ?: 0

                    mRootView?.let {
                        // A null answer from the delegate falls back to the view's current
                        // padding, so that side stays as it is.
                        val pTop = mDelegate?.getTopPadding(page) ?: it.paddingTop
                        val pBottom = mDelegate?.getBottomPadding(page) ?: it.paddingBottom
                        if (pTop != it.paddingTop || pBottom != it.paddingBottom) {
                            it.setPadding(it.paddingLeft, pTop, it.paddingRight, pBottom)
                        }
                    }
                }
            }
        }
        catch (t: Throwable)
        {
            // Any failure leaves the padding as it was and is only reported.
            val exception =
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    t
                )
            ReaderManager.reportError(exception)
        }
    }

    /**
     * Returns true only when a toolbar height changed, and stores the new heights as a side
     * effect. For example, with the cache at 0/0 and the delegate reporting 56/0, it stores 56/0
     * and returns true; an identical second call returns false. It catches `Exception`, not
     * `Throwable` as `updatePadding` does.
     */
    fun shouldUpdatePadding(page: TemplatePage): Boolean
    {
        try
        {
            val headHeight = mDelegate?.getHeaderToolbarHeight(page) ?: 0
            val footHeight = mDelegate?.getFooterToolbarHeight(page) ?: 0
            if(headHeight != mHeaderHeight || footHeight != mFooterHeight)
            {
                mHeaderHeight = headHeight
                mFooterHeight = footHeight
                return true
            }
        }
        catch (t: Exception)
        {
            val exception =
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    t
                )
            ReaderManager.reportError(exception)
        }
        return false
    }

    /**
     * Wraps the caller's listener so that padding is adjusted before the caller sees the page.
     */
    override fun loadPageContent(
        pageGroup: PageGroup?,
        listener: IContentManager.IContentListener<PageGroup>?
    ) {
        super.loadPageContent(pageGroup, object : IContentManager.IContentListener<PageGroup>
        {
            override fun deliverContent(content: PageGroup?) {
                // The padding work touches views, so both it and the delivery are moved to the UI
                // thread; the caller therefore receives content on the UI thread.
                PSThreadManager.getInstance().submitOnUiThread {
                    content?.page?.let { page ->
                        if (page is TemplatePage) {
                            if (shouldUpdatePadding(page)) {
                                updatePadding()
                            }
                        }
                    }
                    // Content is forwarded even when it is null or not a `TemplatePage`.
                    listener?.deliverContent(content)
                }
            }

            // Failures go straight to the caller without the UI-thread hop.
            override fun failed(ex: ContentException?) {
                listener?.failed(ex)
            }
        })
    }

    override fun handleAction(action: Action?) : Boolean
    {
        try {
            // A null action or an unknown name falls through to `else` and only reaches `super`.
            when (action?.name) {
                Action.ActionName.TOOLBAR_CHANGED -> {
                    mContent?.page?.let { page ->
                        if (page is TemplatePage) {
                            if (shouldUpdatePadding(page)) {
                                mRootView?.apply {
                                    // Debounces toolbar changes: repeated changes within 333 ms
                                    // collapse into one padding update. The cache has already been
                                    // updated by `shouldUpdatePadding`, and `updatePadding`
                                    // re-reads the delegate when it runs.
                                    mRootView?.removeCallbacks(updatePadding)
                                    mRootView?.postDelayed(
                                        updatePadding,
                                        333L
                                    )
                                }
                            }
                        }
                    }
                }
                Action.ActionName.UPDATE_SETTING -> {
                    // `action` is known to be non-null here because its name matched.
                    action!!.params.let { params ->
                        if (params.containsKey(Action.ActionParam.FLAG)) {
                            // Only the "enableDoubleTap" flag is handled, and only a `Boolean`
                            // value is applied; a value of any other type is dropped by the `as?`
                            // cast.
                            if (params[Action.ActionParam.FLAG] as? String == "enableDoubleTap") {
                                if (params.containsKey(Action.ActionParam.VALUE)) {
                                    val newValue = params[Action.ActionParam.VALUE] as? Boolean
                                    newValue?.let {
                                        mDoubleTapEnable = it
                                        mPdfViewCtrl.setAllowDoubleTapZoom(mDoubleTapEnable)
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }
        catch (t : Exception)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }

        // `super` always gets the action, whether it was handled here or an exception was caught.
        return super.handleAction(action)
    }

    /**
     * For a connection error on a page whose section equals "Puzzles" (ignoring case), returns the
     * puzzle-specific message; every other case gets the base text.
     */
    override fun translateException(reason: BaseError): String {
        try {
            (mContent.page as? TemplatePage)?.let { page ->
                if(ContentException.Reason.CONNECTION_ERROR == reason && page.section.equals("Puzzles", true))
                {
                    return resources.getString(R.string.puzzles_error_message)
                }
            }
        }
        catch (t : Exception)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return super.translateException(reason)
    }

    /**
     * Pairs with `translateException`: the same connection-error and "Puzzles" case gets the
     * refresh icon. A missing context or a non-template page falls back to `super`.
     */
    override fun getErrorIcon(reason: BaseError?): Drawable? {
        try {
            context?.let { ctx ->
                (mContent.page as? TemplatePage)?.let { page ->
                    if(ContentException.Reason.CONNECTION_ERROR == reason && page.section.equals("Puzzles", true))
                    {
                        return ContextCompat.getDrawable(ctx, com.sollario.reader_sdk.R.drawable.ic_refresh)
                    }
                }
            }
        }
        catch (t : Exception)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return super.getErrorIcon(reason)
    }

    /**
     * Tints after `super` has set up the bar. Dark mode wins: both drawables are tinted white and
     * the method returns, so the brand colour is skipped. Otherwise, a non-empty brand colour from
     * the config is applied. If neither applies, the drawables keep whatever `super` set.
     */
    override fun showProgressBar() {
        super.showProgressBar()
        try
        {
            mProgressBar?.let { progressBar ->
                SdkManagerInstance.getInstance()?.let { sdk->
                    sdk.readerManager?.apply {
                        if(this.isDarkMode) {
                            val progressDrawable = progressBar.indeterminateDrawable
                            progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                            progressBar.progressDrawable?.setColorFilter(
                                Color.WHITE,
                                PorterDuff.Mode.SRC_ATOP
                            )
                            return
                        }
                    }
                }
                SdkManagerInstance.getInstance()?.let { sdk->
                    sdk.configModel?.app?.theme?.let {
                        it.brandColor?.let {
                            if(!TextUtils.isEmpty(it))
                            {
                                val brandColor = ColourUtils.convertRgbToColour(it)
                                // A converted value of 0 is treated as no usable colour, and the
                                // bar is left untinted.
                                if(brandColor != 0) {
                                    progressBar.progressDrawable?.setColorFilter(
                                        brandColor,
                                        PorterDuff.Mode.SRC_ATOP
                                    )
                                    val progressDrawable = progressBar.indeterminateDrawable
                                    progressDrawable?.setColorFilter(
                                        brandColor,
                                        PorterDuff.Mode.SRC_ATOP
                                    )
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (t : Throwable)
        {
            val exception =
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    t
                )
            ReaderManager.reportError(exception)
        }
    }

    /**
     * Unregisters this fragment from the reader's action manager after the base teardown, so that
     * actions stop reaching it.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        }
        catch (t : Throwable)
        {
            val exception =
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    t
                )
            ReaderManager.reportError(exception)
        }
    }
}

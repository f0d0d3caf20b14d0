/*
 * Shows HTML template content such as articles or sections in a popup WebView, and for
 * non-scrolling "templateArticle" content turns horizontal scrolling into snapped, page-by-page
 * paging with a dot page indicator. Layout listeners record the measured width, which is the page
 * width. Scroll-width callbacks from the WebView debounce a page recount that sets up the dot bar.
 * Swipes on the SnappingWebView move mCurrentPage, and scrollToPage animates scrollX to that page.
 * The isWebViewScrolling flag and the touch block stop a new swipe until the animation has
 * settled. Content is loaded from arguments after a short delay, and a JavaScript bridge reports
 * article selections and embed requests back to native code.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.animation.LinearInterpolator
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.TextView

import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment
import com.sollario.reader_sdk.util.Consts
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.reader_sdk.widget.DotProgressBar
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.component.embedding.TemplateEmbeddingManager
import com.sollario.timessdk.ui.widget.SnappingWebView
import com.sollario.utilities.NetworkUtils

import kotlin.math.roundToInt

/**
 * Extends the popup WebView fragment, and many members are open so that subclasses can change
 * paging and layout. The shared state is only safe to use from the UI thread, apart from the
 * bridge methods, which post their UI work.
 */
open class TemplateWebViewFragment : PopupWebViewFragment() {

    /**
     * HTML obtained once from the courier bundle and cached here, so that later loadUrl calls
     * reuse it; resetFirstLoad clears it.
     */
    private var bundledTarget: String? = null

    protected open var mDotProgressBar: DotProgressBar? = null
    /**
     * True from the start of a page animation until mDuration after it ends; while it is set,
     * scrollToPage, mScroller and onWebViewScroll do nothing.
     */
    protected open var isWebViewScrolling: Boolean = false
    /**
     * Measured width in pixels of the root view or the WebView; it is used as the width of one
     * page for both counting and scrolling.
     */
    protected open var mWidth: Int = 0
    protected open var mHeight: Int = 0
    /**
     * Number of horizontal pages, derived from mScrollWidth / mWidth; mCurrentPage is zero-based
     * within it.
     */
    protected open var mPageCount: Int = 0
    protected open var mCurrentPage: Int = 0
    /**
     * Last scroll width reported by the WebView; only a change to it triggers a recount.
     */
    protected open var mScrollWidth: Int = 0
    protected open var mRootObserver: OnGlobalLayoutListener? = null
    protected open var mWebViewObserver: OnGlobalLayoutListener? = null
    protected open var isMultiColumn: Boolean = false
    protected open var isScrollingTemplate: Boolean = false
    protected open var mTemplateType: String? = null
    protected open var mDotProgressUpdater: Runnable? = null
    protected open var mDuration: Int = 0
    /**
     * Set by updateWebView so that the next initPage also calls the page's onActivePage hook;
     * initPage clears it after one use.
     */
    protected open var shouldLoadJavascript: Boolean = false
    protected open var mTemplateAndroidInterface: ClickListener? = null

    /**
     * Receiver of article clicks forwarded from TemplateAndroidInterface.articleSelected, together
     * with the current page.
     */
    fun setTemplateAndroidInterface(templateAndroidInterface: ClickListener?) {
        mTemplateAndroidInterface = templateAndroidInterface
    }

    fun hideDotProgress() {
        try {
            if (mDotProgressBar != null) {
                mDotProgressBar!!.visibility = View.INVISIBLE
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_template_webview
    }

    /**
     * Wires up paging in dependency order: the dot bar lookup, the recount runnable that uses it,
     * the scroll-width callback that schedules that runnable, the swipe listener, and finally a
     * one-shot root measurement that supplies mWidth for page maths.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            mDotProgressBar = view.findViewById(R.id.dotProgressBar)

            // Recounts the pages once the scroll width settles and sets up the dot indicator
            mDotProgressUpdater = Runnable {
                try {
                    // Recounts only at the initial, unzoomed scale; when zoomed, the scroll width
                    // no longer maps to whole pages.
                    if (mInitialScale == mCurrentScale) {
                        Log.d(TAG_ZOOM, "mDotProgressUpdater: calculatePageCount")
                        calculatePageCount()
                        // Cancels any pending show, so the bar becomes visible only after a fresh
                        // setup; the repost at delay zero runs on the next handler pass.
                        mHandler?.removeCallbacks(mProgressVisibility)
                        // A single page needs no indicator, so with one page or none the bar is
                        // hidden with GONE.
                        if (mPageCount > 1) {
                            if (mDotProgressBar != null) {
                                mDotProgressBar!!.setup(
                                    mCurrentPage,
                                    mPageCount
                                ) { page ->
                                    try {
                                        // The tap callback on a dot scrolls only when a different
                                        // page is chosen; scrollToPage animates the WebView to
                                        // page * mWidth.
                                        if (page != mCurrentPage) {
                                            mCurrentPage = page
                                            Log.d(TAG_ZOOM, "mDotProgressUpdater: scrollToPage")
                                            scrollToPage()
                                        }
                                    } catch (t: Throwable) {
                                        ReaderManager.reportError(
                                            ContentException(
                                                ContentException.Reason.EXCEPTION,
                                                TAG,
                                                t
                                            )
                                        )
                                    }
                                }
                                mHandler?.postDelayed(mProgressVisibility, 0)
                            }
                        } else {
                            if (mDotProgressBar != null) {
                                mDotProgressBar!!.visibility = View.GONE
                            }
                        }
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG,
                            t
                        )
                    )
                }
            }

            mWebView!!.setOnRecalculatedScrollCallback { scrollWidth ->
                try {
                    // Only paged article templates react; plain "webview" content and other
                    // template types ignore scroll-width changes.
                    if (mContentType != "webview" && "templateArticle".equals(
                            mTemplateType,
                            ignoreCase = true
                        )
                    ) {
                        // Debounces bursts of callbacks: each new width cancels the pending
                        // recount and schedules it 333 ms out (1000 / 3 in long arithmetic). Only
                        // the last width within that window is counted.
                        if (mScrollWidth != scrollWidth) {
                            mScrollWidth = scrollWidth
                            Log.d(TAG_ZOOM, "OnRecalculatedScroll: ${mScrollWidth}")
                            mWebView!!.removeCallbacks(mDotProgressUpdater)
                            mWebView!!.postDelayed(
                                mDotProgressUpdater,
                                1000.toLong() / 3
                            )
                        }
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG,
                            t
                        )
                    )
                }
            }

            // Snap paging is enabled only for non-scrolling article templates; scrolling templates
            // and "webview" content keep the WebView's normal scroll.
            if (mContentType != "webview" && !isScrollingTemplate) {
                if ("templateArticle".equals(mTemplateType, ignoreCase = true)) {
                    (mWebView as SnappingWebView)!!.shouldSnapToPage = true
                    (mWebView as SnappingWebView)!!.touchListener = (object : SnappingWebView.TouchListener {
                        override fun motionDown(event: MotionEvent?) {
                        }

                        override fun motionUp(
                            event: MotionEvent?,
                            direction: Int,
                            deltaX: Int
                        ): Boolean {
                            try {
                                // Swipes are ignored while zoomed, while touch is blocked, or
                                // during a page animation; multi-finger releases are ignored too,
                                // so pinch gestures do not turn pages.
                                if (deltaX != 0 && mInitialScale == mCurrentScale && !mWebView!!.shouldBlockTouch() && !isWebViewScrolling) {
                                    if (event != null && event.pointerCount == 1) {
                                        val slop =
                                            ViewConfiguration.get(mWebView!!.context).scaledPagingTouchSlop
                                        // Only a movement beyond the system paging slop changes
                                        // the page; a shorter drag still calls scrollToPage and
                                        // animates back to the current page.
                                        if (deltaX > slop) {
                                            // Clamps to the valid range. Example: with 4 pages,
                                            // current page 3 and direction +1, the result 4 is
                                            // clamped to 3. When the count is still 0, the upper
                                            // bound is Int.MAX_VALUE, so the page can only be held
                                            // at 0 or above.
                                            mCurrentPage = (mCurrentPage + direction).coerceIn(0, if (mPageCount > 0) mPageCount - 1 else Int.MAX_VALUE)
                                        }
                                        Log.d(
                                            TAG_ZOOM,
                                            "motionUp $mCurrentPage"
                                        )
                                        scrollToPage()
                                        // Returns true when the release was handled as a page
                                        // move; any skipped or failed case falls through to return
                                        // false.
                                        return true
                                    }
                                }
                            } catch (t: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        t
                                    )
                                )
                            }
                            return false
                        }
                    })
                }
            }

            // The system short animation time is used both as the page scroll duration and as the
            // settle delay before touch is unblocked.
            mDuration = resources.getInteger(android.R.integer.config_shortAnimTime)


            // Removes any listener left from a previous view creation before a new one is made, so
            // that two observers never write mWidth.
            if (mRootView != null && mRootView!!.getViewTreeObserver() != null) {
                mRootView!!.getViewTreeObserver().removeOnGlobalLayoutListener(mRootObserver)
            }

            mRootObserver = object : OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    try {
                        // Waits for a layout pass with a non-zero size, records it, then
                        // unregisters itself and clears mRootObserver. The null check stops a late
                        // call after removeLayoutListeners has run.
                        if (mRootObserver != null && view!!.measuredWidth > 0 && view.measuredHeight > 0) {
                            mWidth = view.measuredWidth
                            mHeight = view.measuredHeight

                            view.viewTreeObserver.removeOnGlobalLayoutListener(
                                this
                            )
                            mRootObserver = null
                        }
                    } catch (t: Throwable) {
                        ReaderManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                TAG,
                                t
                            )
                        )
                    }
                }
            }
            view.viewTreeObserver.addOnGlobalLayoutListener(mRootObserver)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Rounds scroll width over page width to the nearest whole page. Example: 3240 / 1080 = 3.0
     * gives 3 pages, and 3300 / 1080 ≈ 3.06 also gives 3. It does nothing until both sizes are
     * known and the fragment is added.
     */
    protected open fun calculatePageCount() {
        try {
            if (isAdded && mWidth > 0 && mScrollWidth > 0) {
                Log.d(TAG_ZOOM, "calculatePageCount: $mCurrentScale")
                val pages = (mScrollWidth / mWidth.toDouble()).roundToInt()
                if (pages != mPageCount) {
                    mPageCount = pages
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    protected open val mInterpolator: TimeInterpolator = LinearInterpolator()
    /**
     * When a page animation ends, the dot bar is moved to the new page. Touch is released only
     * after a further mDuration, which lets the snap settle before the next swipe can start.
     */
    protected open var mAnimationListener: Animator.AnimatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            try {
                mDotProgressBar?.setCurrentPage(mCurrentPage)
                if (mWebView != null) {
                    mWebView!!.postDelayed(
                        {
                            if (mWebView != null) {
                                isWebViewScrolling = false
                                mWebView!!.setShouldBlockTouch(false)
                            }
                        },
                        mDuration.toLong()
                    )
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            }
        }
    }


    /**
     * Exposes TemplateAndroidInterface to page scripts under the name "AndroidInterface";
     * templates call articleSelected and openEmbed through it.
     */
    override fun setupViews(root: View) {
        super.setupViews(root)

        try {
            if (mWebView != null) {
                mWebView!!.addJavascriptInterface(
                    TemplateAndroidInterface(),
                    "AndroidInterface"
                )
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Reads the template type, scrolling flag and multicolumn flag before the settings and views
     * that depend on them are set up; loadUrl reads the same keys again.
     */
    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        if (args != null) {
            try {
                mArticleId = args.getString("popupContent")
                mTemplateType = args.getString(ARGS_TEMPLATE_TYPE, "")
                isScrollingTemplate = args.getBoolean(ARGS_IS_SCROLLING_TEMPLATE)
                isMultiColumn = args.getBoolean(ARGS_IS_MULTICOLUMN)
            } catch (e: Exception) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
            }
        }
    }

    /**
     * Turns off WebView darkening of the page, using algorithmic darkening on API 33 and above and
     * force-dark below, each only where the feature is supported.
     */
    override fun setupWebSettings() {
        super.setupWebSettings()

        try {
            val settings = mWebView!!.settings

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                    WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, false)
                }
            } else {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(
                        settings,
                        WebSettingsCompat.FORCE_DARK_OFF
                    )
                }
            }

            // Single-column templates get a wide viewport at 100% initial scale. Multicolumn
            // templates are sized by their own initPage script instead.
            if (!isMultiColumn && mContentType != "webview") {
                settings.useWideViewPort = true
                mWebView!!.setInitialScale(100)
            }
            // Zoom is allowed with pinch gestures but without the on-screen buttons. Zooming moves
            // mCurrentScale away from mInitialScale, which switches off snap paging.
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false

        } catch (e: Exception) {
            // A settings failure is passed to the load listener, when one is set, instead of
            // reportError.
            if (webViewLoadListener != null) {
                webViewLoadListener!!.failed(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName, e
                    )
                )
            }
        }
    }

    override fun setupCookies() {
        super.setupCookies()
        try {
            // Unless cookies are forced on, third-party cookies are accepted only for a logged-in
            // user or one with a subscription. A missing SDK or manager counts as false for both
            // checks.
            if (!mForceEnableCookies) {
                val isLoggedIn =
                    SdkManagerInstance.getInstance()
                        ?.getReaderManager()?.securityManager?.isLoggedIn == true
                val hasSubscription =
                    SdkManagerInstance.getInstance()
                        ?.getReaderManager()?.securityManager?.hasSubscription() == true
                val subscribed = isLoggedIn || hasSubscription
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, subscribed)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    protected var mInitialScale: Float
    protected var mCurrentScale: Float

    /**
     * Both scales start equal, so every "at initial scale" check passes until the WebView reports
     * its first scale change.
     */
    init {
        mInitialScale = SdkManagerInstance.getInstance()?.screenDensityScale ?: 1f
        mCurrentScale = mInitialScale
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        super.onScaleChanged(view, oldScale, newScale)
        try {
            mCurrentScale = newScale
            if (mWebView != null) {
                if (mInitialScale == mCurrentScale) {
                    // At the initial scale, vertical scrolling stays off unless the content is
                    // "webview" and the template scrolls. Once zoomed, vertical scrolling is
                    // always allowed so that the user can pan.
                    mWebView!!.setDisableVerticalScroll(mContentType != "webview" || !isScrollingTemplate)
                } else {
                    mWebView!!.setDisableVerticalScroll(false)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
        Log.d(TAG_ZOOM, "onScaleChanged: old: $oldScale, new: $mCurrentScale")
    }

    override fun onWebViewScroll(scrollX: Int, scrollY: Int, oldx: Int, oldy: Int) {
        try {
            // Each scroll event replaces any pending mScroller post, so at most one page
            // recalculation is queued per handler pass.
            if (!isWebViewScrolling && !isScrollingTemplate && "templateArticle".equals(
                    mTemplateType,
                    ignoreCase = true
                )
            ) {
                mUIHandler?.removeCallbacks(mScroller)
                mUIHandler?.post(mScroller)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    // Keeps the dot indicator in sync with the visible page while zoomed
    protected open var mScroller: Runnable = Runnable {
        try {
            if (!isWebViewScrolling && "templateArticle".equals(
                    mTemplateType,
                    ignoreCase = true
                ) && mContentType != "webview"
            ) {
                // Runs only while zoomed; at the initial scale the page is set by swipes and dot
                // taps instead of by scroll position.
                if (mInitialScale != mCurrentScale) {
                    calculateCurrentPage()
                    mDotProgressBar?.setCurrentPage(mCurrentPage)
                    Log.d(TAG_ZOOM, "mScroller: $mCurrentPage")
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Picks the page that contains the horizontal middle of the viewport. Example: width 1080 and
     * scrollX 1500 give mid 2040; scroll width 3240 over 3 pages gives a page width of 1080. Page
     * 0 fails because 2040 is not below 1080, while page 1 passes because 2040 is below 2160 and
     * above 980. The 100 px margin widens each page's left bound, and the first match wins.
     */
    protected open fun calculateCurrentPage() {
        try {
            val scrollX = mWebView!!.scrollX
            val mid = mWidth / 2 + scrollX
            Log.d(TAG_ZOOM, "calculateCurrentPage scrollX: $scrollX")
            Log.d(TAG_ZOOM, "calculateCurrentPage midX: $mid")
            // Requires a known page count, since the scroll width is divided by it.
            val pageWidth = mScrollWidth / mPageCount
            Log.d(TAG_ZOOM, "calculateCurrentPage w: $pageWidth")
            var i = 0
            while (i < mPageCount) {
                if (mid < (i + 1) * pageWidth && mid > i * pageWidth - 100) {
                    mCurrentPage = i
                    break
                }
                i++
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    protected open var mProgressVisibility: Runnable = Runnable {
        try {
            if (mDotProgressBar != null) {
                mDotProgressBar!!.visibility = View.VISIBLE
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Animates scrollX to the left edge of mCurrentPage, for example page 2 at width 1080 goes to
     * 2160. It sets the scrolling flag and blocks touch first, so the animation cannot be
     * restarted or interrupted; mAnimationListener undoes both.
     */
    protected open fun scrollToPage() {
        try {
            if (!isWebViewScrolling) {
                Log.d(TAG_ZOOM, "scrollToPage: $mCurrentPage")
                isWebViewScrolling = true
                mWebView!!.setShouldBlockTouch(true)
                val toX = mWidth * mCurrentPage
                val animation: Animator = ObjectAnimator.ofInt(mWebView, "scrollX", toX)
                animation.interpolator = mInterpolator
                animation.addListener(mAnimationListener)
                animation.setDuration(mDuration.toLong()).start()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    override fun pageFinished(view: WebView, url: String) {
        if (mWebView != null) {
            try {
                // When the WebView is already measured, the page is set up at once. Otherwise a
                // one-shot layout listener waits for a non-zero size and then calls initPage.
                if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                    mWidth = view.measuredWidth
                    mHeight = view.measuredHeight

                    initPage(view.measuredWidth, view.measuredHeight)
                } else {
                    // Removes the observer left from an earlier page load before registering a new
                    // one.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(mWebViewObserver)
                    mWebViewObserver = object : OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            try {
                                if (view.measuredWidth > 0 && view.measuredHeight > 0 && mWebViewObserver != null) {
                                    mWebViewObserver = null
                                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    initPage(view.measuredWidth, view.measuredHeight)
                                }
                            } catch (t: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        t
                                    )
                                )
                            }
                        }
                    }
                    view.viewTreeObserver.addOnGlobalLayoutListener(mWebViewObserver)
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            }
            // The superclass runs only after sizing has been handled, and only while the WebView
            // reference exists.
            super.pageFinished(view, url)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The orientation comparison is taken before the superclass handles the change.
        var changedOrientation = mCurrentOrientation != newConfig.orientation
        super.onConfigurationChanged(newConfig)
        if (changedOrientation) {
            try {
                if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
                    showHideWebView(false)
                    // Section templates reload in place after rotation. The WebView is hidden
                    // first in both branches, for other types as well, until a new load shows it.
                    if ("templateSection" == mTemplateType) {
                        mWebView!!.reload()
                    } else {
                        mWebView = null
                    }
                }
            } catch (e: Exception) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
            }
        }
    }

    /**
     * For paged articles, this resets to page 0 and runs setup script. Multicolumn pages get
     * initPage(width, height) in CSS pixels. Example: 1080x2000 px at scale 2.625 gives
     * initPage(411, 762). Single-column pages are shown and have text selection disabled. Every
     * other case simply shows the WebView.
     */
    protected fun initPage(measuredWidth: Int, measuredHeight: Int) {
        try {
            if ("templateArticle".equals(mTemplateType, ignoreCase = true) && mContentType != "webview") {
                mCurrentPage = 0

                var js: String? = ""
                if (isMultiColumn) {
                    val scale = SdkManagerInstance.getInstance()?.screenDensityScale ?: 1f
                    js = ("javascript:initPage(" + (measuredWidth / scale).roundToInt() + ", "
                            + (measuredHeight / scale).roundToInt() + ");")
                } else {
                    showHideWebView(true)
                    js = "document.documentElement.style.webkitUserSelect='none';";
                }
                Log.d(TAG, "initPage: $js")
                try {
                    // Script runs only while the fragment is attached; the result callback is
                    // ignored.
                    if (isAdded) {
                        mWebView!!.evaluateJavascript(js) { value: String? -> }
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG,
                            t
                        )
                    )
                }
            } else {
                showHideWebView(true)
            }

            // A pending activation request from updateWebView is delivered once, now that the page
            // is set up.
            if (shouldLoadJavascript) {
                mWebView!!.evaluateJavascript("javascript:onActivePage();") { value: String? -> }
                shouldLoadJavascript = false
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    override fun onPause() {
        try {
            if (mWebView != null) {
                // Tells the page script it is no longer active; updateWebView and initPage send
                // the matching onActivePage.
                mWebView!!.evaluateJavascript("javascript:onUnactivePage();") { value: String? -> }
            }
        } catch (tthrow: Throwable) {
            tthrow.printStackTrace()
        }
        super.onPause()
    }

    override fun onDestroy() {
        removeLayoutListeners()
        super.onDestroy()
    }

    override fun onDestroyView() {
        removeLayoutListeners()
        super.onDestroyView()
    }

    /**
     * Called from both onDestroyView and onDestroy. The null checks and the nulled fields make a
     * second call do nothing harmful.
     */
    protected open fun removeLayoutListeners() {
        try {
            if (mDotProgressBar != null) {
                mDotProgressBar!!.onDestroy()
            }
            mDotProgressBar = null

            if (mRootView != null && mRootView!!.getViewTreeObserver() != null) {
                mRootView!!.getViewTreeObserver().removeOnGlobalLayoutListener(mRootObserver)
            }
            mRootObserver = null

            if (mWebView != null && mWebView!!.viewTreeObserver != null) {
                mWebView!!.viewTreeObserver.removeOnGlobalLayoutListener(mWebViewObserver)
            }
            mWebViewObserver = null
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Clearing the cached HTML makes the next loadUrl fetch it from the courier bundle again.
     */
    public override fun resetFirstLoad() {
        bundledTarget = null
        super.resetFirstLoad()
    }

    /**
     * Loads content 333 ms after the call. The HTML target comes from the cache or the courier
     * bundle, and the base URL depends on the URL and content type. A missing WebView, arguments,
     * target or base URL stops the load; in debug builds a stack trace is printed.
     */
    override fun loadUrl() {
        try {
            if (mWebView != null) {
                val args = arguments
                if (args != null) {
                    mArticleId = args.getString("popupContent")
                    mTemplateType = args.getString(ARGS_TEMPLATE_TYPE, "")
                    isScrollingTemplate = args.getBoolean(ARGS_IS_SCROLLING_TEMPLATE)
                    isMultiColumn = args.getBoolean(ARGS_IS_MULTICOLUMN)
                    val appendToUrl = args.getString(ARGS_APPEND_TO_URL)

                    // The courier lookup happens only when nothing is cached and the
                    // "arg_courier_id" key is present. Only a String result is cached and used.
                    val target: String? = if (TextUtils.isEmpty(bundledTarget)) {
                        if (args.containsKey("arg_courier_id")) {
                            val readerManager =
                                SdkManagerInstance.getInstance()?.getReaderManager()
                            val courierManager = readerManager?.courierManager
                            val content = courierManager?.obtainObjectFromBundle(args)
                            if (content is String) {
                                bundledTarget = content
                                content
                            } else {
                                if (Consts.isDebug) {
                                    Exception("NoBundledTarget()").printStackTrace()
                                }
                                null
                            }
                        } else {
                            if (Consts.isDebug) {
                                Exception("NoCourierId()").printStackTrace()
                            }
                            null
                        }
                    } else {
                        bundledTarget
                    }

                    if (!TextUtils.isEmpty(target)) {
                        var rootUrl: String? = null
                        if (mUrl!!.contains("templates")) {
                            rootUrl = mUrl!!.substring(0, mUrl!!.lastIndexOf("/") + 1)
                        } else if (mContentType == "webview" || mContentType == "advert") {
                            rootUrl = mUrl
                        } else {
                            // Other content is based on its unpacked directory as a file URL; an
                            // empty or missing directory leaves no base, and nothing is loaded.
                            val contentDir = args.getString("popupContentDir")
                            if (contentDir != null && contentDir.length > 0) {
                                rootUrl = "file://$contentDir"
                            }
                        }

                        // The optional suffix is appended only to a non-empty base.
                        if (!TextUtils.isEmpty(appendToUrl) && rootUrl != null && rootUrl.length > 0) {
                            rootUrl += appendToUrl
                        }

                        if (rootUrl != null && rootUrl.length > 0) {
                            val finalRootUrl = rootUrl
                            val finalBundledTarget = target
                            mWebView!!.postDelayed(
                                Runnable {
                                    // Checked again when the delayed runnable runs, since the view
                                    // may have been torn down during the delay.
                                    if (mWebView != null && finalBundledTarget != null) {
                                        try {
                                            // "webview" content loads the base URL itself over the
                                            // network and needs a connection; offline, it shows
                                            // the offline view and reports CONNECTION_ERROR.
                                            if (mContentType == "webview") {
                                                if (NetworkUtils.isConnected(mWebView!!.context)) {
                                                    mWebView!!.loadUrl(finalRootUrl)
                                                } else {
                                                    showOfflineView()
                                                    if (webViewContentLoadListener != null) {
                                                        webViewContentLoadListener!!.failed(
                                                            ContentException(
                                                                ContentException.Reason.CONNECTION_ERROR,
                                                                TAG
                                                            )
                                                        )
                                                    }
                                                }
                                            } else {
                                                // Template HTML is loaded as a string with the base
                                                // URL for relative references, and kept hidden until
                                                // initPage or articleSelected shows it.
                                                showHideWebView(false)
                                                mWebView!!
                                                    .loadDataWithBaseURL(
                                                        finalRootUrl,
                                                        finalBundledTarget,
                                                        "text/html",
                                                        "UTF-8",
                                                        ""
                                                    )
                                            }
                                        } catch (t: Throwable) {
                                            ReaderManager.reportError(
                                                ContentException(
                                                    ContentException.Reason.EXCEPTION,
                                                    TAG,
                                                    t
                                                )
                                            )
                                        }
                                    }
                                },
                                (1000 / 3).toLong()
                            )
                        } else if (Consts.isDebug) {
                            Exception("NoRootUrl()").printStackTrace()
                        }
                    } else if (Consts.isDebug) {
                        Exception("NoBundledTarget()").printStackTrace()
                    }
                } else if (Consts.isDebug) {
                    Exception("NoArgs()").printStackTrace()
                }
            } else if (Consts.isDebug) {
                Exception("NoWebView()").printStackTrace()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Hands http/https links from non-"webview" content to the reader's action manager as
     * OPEN_URI, and mailto links from any content as OPEN_EMAIL. Each of these returns true;
     * everything else goes to the superclass.
     */
    override fun overrideUrl(view: WebView?, uri: Uri?): Boolean {
        try {
            if (uri != null &&
                "webview" != mContentType &&
                uri.scheme != null &&
                (uri.scheme.equals("http", ignoreCase = true) ||
                        uri.scheme.equals("https", ignoreCase = true))
            ) {
                var modifiedUri = uri
                try {
                    // External query parameters are appended when present; if that fails, the
                    // original URI is still opened.
                    if ((externalQueryParam != null) && (externalQueryParam.size > 0)) {
                        modifiedUri =
                            Uri.parse(
                                PSUtils.appendQueryParamToUrl(
                                    uri.toString(),
                                    externalQueryParam
                                )
                            )
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG,
                            t
                        )
                    )
                }

                val action = Action()
                action.setName(Action.ActionName.OPEN_URI)
                SdkManagerInstance.getInstance()?.getReaderManager()?.actionManager?.addDefaultParams(action)
                // PDF links open in a PDF fragment or in the browser, depending on a resource
                // flag; all other links open in the in-app WebView.
                action.addParam(
                    Action.ActionParam.CUSTOM_VIEW,
                    if (modifiedUri.toString().endsWith(".pdf")) (if (resources.getBoolean(R.bool.flag_reader_openPdfLinksInFragment)) "pdfFragment" else "browser")
                    else "webview")
                action.addParam(Action.ActionParam.URI, modifiedUri.toString())
                SdkManagerInstance.getInstance()
                    ?.getReaderManager()?.actionManager?.notify(action)
                return true
            } else if ((uri != null) && uri.scheme.equals("mailto", ignoreCase = true)) {
                val action = Action()
                action.setName(Action.ActionName.OPEN_EMAIL)
                SdkManagerInstance.getInstance()?.getReaderManager()?.actionManager?.addDefaultParams(action)
                // Only the scheme prefix is stripped, so the address is passed on as the rest of
                // the URI.
                action.addParam(Action.ActionParam.EMAIL, uri.toString().replace("mailto:", ""))
                SdkManagerInstance.getInstance()?.getReaderManager()?.actionManager?.notify(action)
                return true
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
        return super.overrideUrl(view, uri)
    }

    interface ClickListener {
        fun clicked(value: String?, currentPage: Int?)
    }

    inner class TemplateAndroidInterface {
        @JavascriptInterface
        fun articleSelected(value: String?) {
            try {
                if (mWebView != null) {
                    // Forces the WebView to recalculate on its own thread, which can lead to a
                    // fresh scroll-width callback and page recount.
                    mWebView!!.postDelayed(
                        {
                            try {
                                mWebView!!.forceCalculate()
                            } catch (t: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        t
                                    )
                                )
                            }
                        },
                        0
                    )
                }
                if (mTemplateAndroidInterface != null) {
                    mTemplateAndroidInterface!!.clicked(value, mCurrentPage)
                }
                if (mUIHandler != null) {
                    // Shows the WebView 100 ms after the selection.
                    mUIHandler!!.postDelayed({ showHideWebView(true) }, 100)
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            }
        }

        @JavascriptInterface
        fun openEmbed(embedIndex: Int) {
            try {
                // Does nothing without an article id or an attached activity; the article id
                // serves as the page key for embed lookup.
                val pageId = mArticleId ?: return
                val activity = activity ?: return

                activity.runOnUiThread {
                    val embeddingManager =
                        SdkManagerInstance.getInstance()?.getReaderManager()?.embeddingManager

                    // Embeds work only when the reader's embedding manager is a
                    // TemplateEmbeddingManager; otherwise a warning is logged.
                    if (embeddingManager is TemplateEmbeddingManager) {
                        val embedData = embeddingManager.getTemplateEmbedData(embedIndex, pageId)

                        if (embedData != null) {
                            embeddingManager.showTemplateEmbedDialog(
                                requireContext(),
                                embedData
                            ) {

                            }
                        } else {
                            // When the index has no data, the number of embeds stored for the page
                            // is logged to help match indexes.
                            val storedCount =
                                embeddingManager.templateEmbedHandler
                                    .getStoredEmbedCount(pageId)
                            Log.e(
                                TAG,
                                "Embed data missing - Page: '$pageId', Index: $embedIndex, Total: $storedCount"
                            )
                        }
                    } else {
                        Log.w(TAG, "EmbeddingManager is not TemplateEmbeddingManager")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error in openEmbed", e)
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        TAG,
                        e
                    )
                )
            }
        }
    }

    /**
     * Uses a crossword-specific offline message when the URL contains "crosswordclub", and the
     * generic one otherwise.
     */
    override fun setupOfflineView() {
        super.setupOfflineView()

        try {
            if (mOfflineView != null) {
                val offlineText1 = mOfflineView!!.findViewById<TextView>(com.sollario.reader_sdk.R.id.offlineText1)
                if (offlineText1 != null) {
                    offlineText1.setText(
                        if (mUrl!!.contains("crosswordclub"))
                            R.string.webview_offline_crosswordclub_text1
                        else R.string.webview_offline_text1
                    )
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    t
                )
            )
        }
    }

    /**
     * Activates the page script now and also flags initPage to repeat it, so activation still
     * happens if the page is reloaded before or after this call.
     */
    fun updateWebView() {
        try {
            shouldLoadJavascript = true
            if (mWebView != null && mWebView != null) {
                mWebView!!.post(Runnable {
                    try {
                        mWebView!!.evaluateJavascript("javascript:onActivePage();") { value: String? -> }
                    } catch (tthrow: Throwable) {
                        tthrow.printStackTrace()
                    }
                })
            }
        } catch (tthrow: Throwable) {
            tthrow.printStackTrace()
        }
    }

    /**
     * Argument keys shared by callers that build this fragment's bundle and by setupArguments and
     * loadUrl, which read it.
     */
    companion object {
        const val ARGS_TEMPLATE_TYPE: String = "templateType"
        const val ARGS_TEMPLATE: String = "templateContents"
        const val ARGS_APPEND_TO_URL: String = "templateAppendToUrl"
        const val ARGS_IS_SCROLLING_TEMPLATE: String = "templateIsScrolling"
        const val ARGS_IS_MULTICOLUMN: String = "templateIsMulticolumn"

        /**
         * Log tag used for zoom and paging traces.
         */
        protected const val TAG_ZOOM: String = "zoomtest"

        const val TAG: String = "TemplateWebViewFragment"
    }
}

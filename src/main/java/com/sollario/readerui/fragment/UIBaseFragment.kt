/*
 * Ties a fragment's lifecycle to the reader SDK's action manager and sets up shared newsstand
 * views. doPostOnCreate creates one action listener and adds it as an observer. doOnPostResume
 * enables it, onPause disables it and onDestroy removes it, and each action it receives goes
 * through handledAction. setupArguments reads a grid flag, setupViews wires pull-to-refresh to the
 * subclass's handleSwipeRefresh and applies a background colour. Most steps catch every Throwable
 * and pass it to NewsstandManager.reportError rather than letting it escape the lifecycle
 * callback.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter

abstract class UIBaseFragment<EDITION_TYPE : Any, PUBLICATION_TYPE : Any> : BaseFragment() {

    var mNewsstandManager: NewsstandManager? = null

    open var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    protected open var mArchiveAdapter: BasicContentAdapter<EDITION_TYPE>? = null      // Archive adapter
    protected open var mContentChanged: Boolean = false
    protected open var mActionListener: IActionListener? = null
    /**
     * Defaults to 30 and can be replaced through setMaximumEditionCount.
     */
    protected open var mMaximumEditionCount: Int = 30
    protected open var justLoaded: Boolean = false
    /**
     * Filled from the "args_use_grid" argument in setupArguments and returned by useGridArchive.
     */
    var shouldUseGrid: Boolean = false

    abstract fun createAdapter(): BasicContentAdapter<EDITION_TYPE>?

    abstract fun handleSwipeRefresh()

    abstract fun updateDownloads(pageCollection: EDITION_TYPE?)

    abstract fun loadPublicationGroups(publications: PUBLICATION_TYPE?)

    /**
     * The listener stored here is the one later passed to enableObserver, disableObserver and
     * removeObserver, so those calls act on whatever mActionListener holds at that moment.
     */
    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        try {
            // Every action is forwarded to handledAction, so subclasses override that method
            // rather than the listener.
            mActionListener = IActionListener { action ->
                handledAction(action)
            }
            // If there is no manager instance or it has no actionManager, the safe calls skip
            // registration without an error.
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(mActionListener)
        } catch (e: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    NewsstandFragment.TAG,
                    e
                )
            )
        }
    }

    /**
     * Runs on every resume: it re-enables the listener that onPause disabled and reapplies the
     * colour scheme.
     */
    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(mActionListener)

            applyColourScheme()
        } catch (e: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    NewsstandFragment.TAG,
                    e
                )
            )
        }
    }

    override fun onPause() {
        try {
            // The listener is disabled rather than removed here, so it stays registered and the
            // next resume can switch it back on.
            ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(mActionListener)
        } catch (e: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    NewsstandFragment.TAG,
                    e
                )
            )
        }
        super.onPause()
    }

    override fun onDestroy() {
        try {
            // Ends the registration made in doPostOnCreate.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(mActionListener)
        } catch (e: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    NewsstandFragment.TAG,
                    e
                )
            )
        }
        super.onDestroy()
    }

    /**
     * A null action skips the switch, and this version returns false for every action.
     */
    protected open fun handledAction(action: Action?): Boolean {
        if (action != null) {

            try {
                when (action.name) {
                    Action.ActionName.BOOKMARK_ADDED, Action.ActionName.BOOKMARK_REMOVED,
                    Action.ActionName.DOWNLOAD_EDITION_FINISHED, Action.ActionName.DELETED_EDITION ->
                    {
                    }
                    else -> {}
                }

            } catch (e: Throwable) {
                NewsstandManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        NewsstandFragment.TAG,
                        e
                    )
                )
            }
        }

        return false
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        // The containsKey check keeps the current value, including one set directly on the public
        // property, when the bundle lacks the key.
        if (args != null && args.containsKey("args_use_grid")) {
            shouldUseGrid = args.getBoolean("args_use_grid")
        }
    }

    override fun setupViews(rootView: View?) {
        try {
            // Setup swipe refresh asynchronously
            rootView?.post {
                setupSwipeRefresh(rootView)
            }

            // Apply Colour Scheme to Views/Fragment background
            applyColourScheme()
        } catch (e: Throwable) {
            val exception = ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            )
            exception.setInternalException(e)
            NewsstandManager.reportError(exception)
        }
    }

    protected open fun applyColourScheme() {
        try {
            // The colour is applied from a posted block on the root view's queue, passing the
            // style key "reader_primary" and the fragment background colour resource.
            mRootView?.post {
                ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(
                    mRootView,
                    "reader_primary",
                    ContextCompat.getColor(
                        ReaderManagerInstance.getInstance().applicationContext!!,
                        R.color.ps_background_fragment_todaysPaper
                    )
                )
            }
        } catch (t: Throwable) {
            // Failures here are only printed, not sent to reportError.
            t.printStackTrace()
        }
    }

    protected open fun setupSwipeRefresh(rootView: View?) {
        try {
            // The nullable cast leaves the field null when the layout has no such view, so no
            // refresh listener is set. A view of another type throws ClassCastException, which is
            // reported below.
            mSwipeRefreshLayout =
                rootView?.findViewById(R.id.ps_newsstand_swipeRefresh) as SwipeRefreshLayout?
            mSwipeRefreshLayout?.setOnRefreshListener {
                handleSwipeRefresh()
            }
        } catch (t: Throwable) {
            val exception = ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            )
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    protected open fun useGridArchive(): Boolean {
        return shouldUseGrid
    }

    /**
     * A public way to change the protected edition limit.
     */
    fun setMaximumEditionCount(maximumEditionCount: Int) {
        mMaximumEditionCount = maximumEditionCount
    }

}

/*
 * Provides an abstract full-screen reader fragment that shows paged content in a ViewPager with a
 * dot page indicator and a close button. onCreate sets a slide-in enter transition, setupArguments
 * reads the starting page index, setupViews finds and styles the views, and setupComponents wires
 * the listeners before calling the subclass's loadContent. mAdapter is never assigned here, so
 * notifyPageChange and the adapter cleanup act only once a subclass sets it. Most steps catch
 * their own errors and report them through ReaderManager.reportError as a ContentException instead
 * of throwing. onDestroyView releases the adapter, listeners and view references.
 */
package com.sollario.timessdk.ui.fragment.reader

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater
import androidx.viewpager.widget.ViewPager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.FragmentPagerAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.widget.DotProgressBar
import com.sollario.timessdk.R
import com.sollario.timessdk.ui.fragment.reader.popover.ITrackableFragment

abstract class StandaloneContentFragment : BaseFragment() {

    /**
     * Starts at 0 and is replaced in setupArguments by the "currentpageindex" argument, or by 0
     * when there are no arguments.
     */
    protected var mCurrentPageIndex: Int? = 0
    protected var mContentContainer: ViewPager? = null
    protected var mDotProgress: DotProgressBar? = null
    protected var mCloseButton: View? = null
    /**
     * Stays null unless a subclass assigns it, typically in loadContent.
     */
    protected var mAdapter: FragmentPagerAdapter? = null

    // ============================================================
    // LIFECYCLE
    // ============================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If inflating the transition fails, the error is reported and the fragment is created
        // without an enter animation.
        try {
            val transitionInflater = TransitionInflater.from(requireContext())
            enterTransition = transitionInflater.inflateTransition(R.transition.slide_in)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    override fun getLayout() = R.layout.fragment_reader_standalone

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)

        try {
            // getInt returns 0 when the key is absent, and the elvis covers a null bundle, so null
            // args gives 0.
            mCurrentPageIndex = args?.getInt("currentpageindex", 0) ?: 0
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)

        try {
            // With a null root nothing is bound and the view fields stay null, so the later
            // null-safe calls do nothing.
            root?.let {
                // Colours are looked up by key in the shared styling manager, so a theme change
                // there restyles every screen built on this class.
                it.setBackgroundColor(
                    ReaderManagerInstance.getInstance()
                        .getStylingManager()
                        .getColor("reader_primary")
                )

                mContentContainer = it.findViewById(R.id.contentContainer)

                mDotProgress = it.findViewById(R.id.standalone_dotProgressBar)
                mDotProgress?.let { dp ->
                    dp.setDotHighlightColour(
                        ReaderManagerInstance.getInstance()
                            .getStylingManager()
                            .getColor("reader_text_primary")
                    )
                }

                mCloseButton = it.findViewById(R.id.close_btn)
                mCloseButton?.let { b ->
                    ReaderManagerInstance.getInstance()
                        .getStylingManager()
                        .applyImageTint(b, "reader_text_primary")
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    override fun setupComponents() {
        super.setupComponents()

        // The pager listener is registered before loadContent, so any page selection made while
        // loading already moves the dots.
        try {
            // Close button click
            mCloseButton?.setOnClickListener { view -> handleCloseClick(view) }

            // Keep the dot indicator in sync with the pager
            mContentContainer?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Only the indicator follows the pager here; notifyPageChange is not called from
                // this listener.
                override fun onPageSelected(position: Int) {
                    try {
                        mDotProgress?.setCurrentPage(position)
                    } catch (e: Throwable) {
                        // Inside the anonymous listener, this::class is the listener object, so
                        // the reported name is that object's class rather than the fragment's.
                        ReaderManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                this::class.java.simpleName,
                                e
                            )
                        )
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            // Load content
            loadContent()
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    protected abstract fun loadContent()

    /**
     * Closing is signalled by sending a CLOSE_VIEW action tagged with the class name to the action
     * manager. Unlike most handlers here, this catches only Exception.
     */
    open fun handleCloseClick(closeBtn: View?) {
        try {
            val action = Action(Action.ActionName.CLOSE_VIEW, this::class.java.simpleName)
            ReaderManagerInstance.getInstance().getActionManager().notify(action)
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Only fragments the adapter has already created and that implement ITrackableFragment are
     * notified. For example, position 3 marks page 3 as viewed and pages 2 and 4 as not visible.
     */
    open fun notifyPageChange(position: Int) {
        try {
            var fragment: Fragment? = mAdapter?.getExistingFragment(position)
            (fragment as? ITrackableFragment)?.onPageViewed()

            fragment = mAdapter?.getExistingFragment(position - 1)
            (fragment as? ITrackableFragment)?.pageNotVisible()

            fragment = mAdapter?.getExistingFragment(position + 1)
            (fragment as? ITrackableFragment)?.pageNotVisible()

        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    // ============================================================
    // DOT PROGRESS
    // ============================================================


    protected fun setupDotProgress(size: Int, initialIndex: Int = 0) {
        // Subclasses call this once the page count is known; initialIndex is the dot that is
        // highlighted first.
        try {
            mDotProgress?.let {
                // The work is posted to the view's queue, and mDotProgress is read again inside
                // because onDestroyView may null it before the runnable runs, which makes the
                // runnable a no-op.
                it.post {
                    mDotProgress?.visibility = View.VISIBLE
                    // The callback receives the page whose dot was chosen and moves the pager to
                    // it.
                    mDotProgress?.setup(initialIndex, size) { page: Int ->
                        try {
                            // The pager is left alone when it is already on that page. For
                            // example, with currentItem 2, choosing 2 does nothing, while choosing
                            // 4 moves the pager, whose onPageSelected(4) then updates the dots. If
                            // the container is null the test passes, but the safe call does
                            // nothing.
                            if (mContentContainer == null || page != mContentContainer?.currentItem) {
                                mContentContainer?.setCurrentItem(page)
                            }
                        } catch (e: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    this::class.java.simpleName,
                                    e
                                )
                            )
                        }
                    }
                }
            }

        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    protected fun hideDotProgress() {
        try {
            mDotProgress?.let {
                it.post {
                    // INVISIBLE hides the indicator but keeps its space in the layout.
                    mDotProgress?.visibility = View.INVISIBLE
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    /**
     * This has no try block, so an error here propagates. Listeners are cleared and the fields are
     * nulled so that late callbacks and posted runnables find nothing to act on.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        mAdapter?.onDestroy()
        mAdapter = null

        mContentContainer?.removeAllViews()
        mContentContainer?.clearOnPageChangeListeners()
        mContentContainer = null

        mCloseButton?.setOnClickListener(null)
        mCloseButton = null

        // The indicator gets its own onDestroy before its reference is dropped.
        mDotProgress?.onDestroy()
        mDotProgress = null
    }
}

/*
 * A base fragment that sets up a NewsstandManager from subclass hooks, waits for it to become
 * ready, then requests publication groups and passes them to a child publication fragment. On view
 * creation the manager is built, given the hook values and a groups listener, and then made ready.
 * Its ready callback picks or creates the child fragment, starts its refresh indicator, and
 * downloads groups, using a recent date picker selection if one is stored. Groups that arrive
 * while the fragment is not resumed are held as one pending Runnable and posted on the next
 * resume. Errors are reported through NewsstandManager.reportError instead of being thrown.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import java.util.HashMap

/**
 * Optional callback, invoked from the manager's ready callback after the group download has been
 * requested.
 */
abstract class BasePaperFragment(protected open var mReadyListener: (() -> Unit)? = null) : BaseFragment() {

    /**
     * Child fragment that receives groups in updateContents; assigned in newsstandManagerReady.
     */
    protected var mNewsstand: UIBaseFragment<ReaderEdition, PublicationGroup>? = null
    protected var mNewsstandManager: NewsstandManager? = null
    /**
     * Deferred update for groups that arrived while the fragment was not usable and resumed; each
     * arrival overwrites it, so only the latest group is applied, and doOnPostResume clears it.
     */
    protected var mContentNeedsLoading: Runnable? = null

    /**
     * Enable/disable boolean behavior of date picker (true/false)
     */
     open fun shouldShowDatePicker(): Boolean {
        return false
    }

    /**
     * Used in conjunction with Date Picker, so we have a beginning timestamp to start at.
     */
     open fun getDatePickerStartTimestamp(): Long? {
        return null
    }

     open fun getEditionDateFormat(): String? {
        return null
    }

     /**
      * Copied once into the manager's saveEditionLastViewedPage when the view is created.
      */
     open fun isSaveEditionLastViewedPage(): Boolean {
        return true
    }

    /**
     * This property represents the publicationGroupId that is being used for the NewsstandManager
     */
    abstract fun getPublicationGroupId(): String?

    /**
     * This property represents the publicationId that is being used for the NewsstandManager
     */
    abstract fun getSinglePublicationId(): String?

    abstract fun createPublicationFragment(): UIBaseFragment<ReaderEdition, PublicationGroup>?

    /**
     * Set whether or not this fragment should use a grid or a list depending on the design.
     */
    var shouldUseGrid: Boolean = false

    /**
     * The flag changes only when the key is present, so without it the current value (false by
     * default) stays; newsstandManagerReady writes the same key into a new child's arguments.
     */
    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        args?.let {
            if (args.containsKey("args_use_grid")) {
                shouldUseGrid = args.getBoolean("args_use_grid")
            }
        }
    }

    /**
     * Read once in doPostOnCreateView, so it must be set before then to reach the manager.
     */
    var mApiKey: String? = null

    override fun doPostOnCreateView(isInitialized: Boolean) {
        super.doPostOnCreateView(isInitialized)
        try {
            activity?.application?.let {
                ReaderPreferences.setContext(it)
            }
            // With no activity this is null, every following safe call is skipped, and no content
            // is ever requested.
            this.mNewsstandManager = getNewsstandManager()
            mNewsstandManager?.mPublicationGroupId = getPublicationGroupId()
            mNewsstandManager?.mSinglePublicationId = getSinglePublicationId()
            mNewsstandManager?.mApiKey = mApiKey
            mNewsstandManager?.showDatePicker = shouldShowDatePicker()
            mNewsstandManager?.datePickerStartTimestamp = getDatePickerStartTimestamp()
            mNewsstandManager?.mEditionDateFormat = getEditionDateFormat()
            mNewsstandManager?.saveEditionLastViewedPage = isSaveEditionLastViewedPage()
            mNewsstandManager?.setPublicationGroupsListener { group, map ->
                try {
                    // If not resumed, the update waits for doOnPostResume rather than touching the
                    // child while it may not be ready.
                    if (this.usableAndResumed()) {
                        updateContents(group, map)
                    } else {
                        mContentNeedsLoading = Runnable {
                            try {
                                updateContents(group, map)
                            } catch (t: Throwable) {
                                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BasePaperFragment.javaClass.simpleName, t))
                            }
                        }
                    }
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TodaysPaperFragment.TAG).apply { setInternalException(t) })
                }
            }

            // Reads "firstInit" from the internal prefs and falls back to false when the prefs or
            // the key are absent.
            initNewsstandManager(ReaderPreferences.getInternalPrefs()?.getBoolean("firstInit", false) ?: false)
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BasePaperFragment.javaClass.simpleName, t))
        }
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {
            if (mContentNeedsLoading != null) {
                // Posting to the root view runs the update after resume finishes; if mRootView is
                // null the update is dropped, because the field is cleared either way.
                mRootView?.post(mContentNeedsLoading)
            }
            mContentNeedsLoading = null
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BasePaperFragment.javaClass.simpleName, t))
        }
    }

    /**
     * The ready callback sets up the child first, then downloads groups, then notifies
     * mReadyListener, so listeners run after the download was requested.
     */
    protected open fun initNewsstandManager(isInitialized: Boolean) {
        mNewsstandManager?.makeReady(isInitialized) {
            try {
                newsstandManagerReady()
                // Apply stored Date Picker settings here after the newsstand manager is "ready"
                val datePickerCache = ReaderManagerInstance.getInstance().preferenceManager.getDatePickerValue(getSinglePublicationId())
                var mutableTimestamp: Long? = null
                if (datePickerCache != null) {
                    // A stored date picker selection is only reused for six hours
                    if (datePickerCache.timestamp + 21600000L > System.currentTimeMillis()) {
                        mutableTimestamp = datePickerCache.dateTimestamp
                    } else {
                        ReaderManagerInstance.getInstance().preferenceManager.setDatePickerValue(getSinglePublicationId(), null)
                    }
                }
                // A null timestamp passes no date selection to the download.
                mNewsstandManager?.downloadPubGroups(mutableTimestamp)

                mReadyListener?.invoke()
            } catch (t: Throwable) {
                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(t) })
            }
        }
    }

    protected open fun newsstandManagerReady() {
        try {
            // Reusing the tagged child avoids making a second one when the fragment is recreated;
            // only a newly created child gets the grid argument.
            this.mNewsstand = getExistingPublicationFragment()
            if (this.mNewsstand == null) {
                this.mNewsstand = createPublicationFragment()
                val arguments = Bundle()
                arguments.putBoolean("args_use_grid", shouldUseGrid)
                (mNewsstand as? Fragment)?.arguments = arguments
            }
            // Posted to the swipe layout's queue, so the indicator is switched on when the view
            // handles its next message rather than inline.
            this.mNewsstand?.mSwipeRefreshLayout?.post {
                try {
                    this.mNewsstand?.mSwipeRefreshLayout?.isRefreshing = true
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TodaysPaperFragment.TAG).apply { setInternalException(t) })
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TodaysPaperFragment.TAG).apply { setInternalException(t) })
        }
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun getExistingPublicationFragment(): UIBaseFragment<ReaderEdition, PublicationGroup>? {
        try {
            // The safe cast returns null when no fragment has the tag or it has another type,
            // which leads the caller to create a new one.
            return childFragmentManager.findFragmentByTag("NewsstandFragmentTag") as? UIBaseFragment<ReaderEdition, PublicationGroup>
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TodaysPaperFragment.TAG).apply { setInternalException(t) })
        }
        return null
    }
    protected open fun getNewsstandManager(): NewsstandManager? {
        // Builds a new manager on each call, using the application rather than the activity as
        // context.
        activity?.let { return NewsstandManager(it.application) }
        return null
    }

    /**
     * The edition map is not used here; subclasses may override this to use it.
     */
    protected open fun updateContents(publications: PublicationGroup?, publicationsMap: HashMap<String, ReaderEdition>?) {
        this.mNewsstand?.loadPublicationGroups(publications)
    }

    override fun onDestroy() {
        // Releases the manager before the base class is destroyed.
        this.mNewsstandManager?.onDestroy()
        super.onDestroy()
    }
}

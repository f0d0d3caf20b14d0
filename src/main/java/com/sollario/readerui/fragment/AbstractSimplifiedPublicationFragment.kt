/*
 * Sets up a newsstand fragment whose archive of editions sits in a RecyclerView shown either as a
 * grid or as a horizontal list, and leaves date picking and edition loading to subclasses.
 * setupArguments copies display flags from resources into NewsstandManager. setupViews then calls
 * setupArchive, which stores mArchiveContainer and mLayoutAdapter, and loadArchive later builds
 * the adapter and attaches it to that container. Any exception in these steps is caught and passed
 * to NewsstandManager.reportError instead of propagating. Snackbar helpers report blocked
 * downloads and unreachable content.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.widget.PSTitledContentRecycler
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.NetworkUtils

/**
 * Subclasses must supply the date picker, the handling of a picked timestamp and the loading of an
 * edition, on top of what UIBaseFragment requires.
 */
abstract class AbstractSimplifiedPublicationFragment : UIBaseFragment<ReaderEdition, PublicationGroup>() {
    public abstract fun showDatePicker(btn1: TextView?, btn2: TextView?)
    abstract fun handleDatePicked(btn1: TextView?, timestamp: Long?)
    abstract fun handleLoadEdition(edition: ReaderEdition?)

    override fun setupArguments(args: Bundle?){
        super.setupArguments(args)
        // When the fragment has no context yet, the block is skipped and the NewsstandManager
        // flags keep whatever values they already had; the flags are shared through
        // NewsstandManager, not held per fragment.
        this.context?.resources?.let { it ->
            NewsstandManager.useTopCropImages = it.getBoolean(R.bool.ps_newsstand_topCropImages)
            NewsstandManager.useFormatDateInLeadEdition = it.getBoolean(R.bool.ps_newsstand_useFormatDateInLeadEdition)
            NewsstandManager.useFormatDateInAdapters = it.getBoolean(R.bool.ps_newsstand_useFormatDateInAdapters)
        }
    }

    override fun setupViews(view: View?) {
        super.setupViews(view)
        try {
            // shouldUseGrid is passed explicitly here, so the useGridArchive() default only
            // applies when a subclass calls setupArchive without the second argument.
            setupArchive(view, shouldUseGrid)
        } catch (ex: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also { it.setInternalException(ex) }) //This is a Fallback Error Call
        }
    }

    protected open fun setupArchive(rootView: View?, isGrid: Boolean = useGridArchive()) {
        try {
            //Archive
            val recycler = rootView?.findViewById<View>(R.id.ps_newsstand_archiveContainer) as? PSTitledContentRecycler
            // If the view is missing or is not a PSTitledContentRecycler, mArchiveContainer
            // becomes null and loadArchive later posts nothing, so no adapter is ever attached.
            mArchiveContainer = recycler?.mRecyclerView

            val dynamicGridCount = getGridSize()

            mLayoutAdapter = if (isGrid) {
                GridLayoutManager(context, dynamicGridCount)
            } else {
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }

            (mLayoutAdapter as? GridLayoutManager)?.spanSizeLookup = getSpanSize(dynamicGridCount)

            mArchiveContainer?.layoutManager = mLayoutAdapter
        } catch (ex: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also { it.setInternalException(ex) }) //This is a Fallback Error Call
        }
    }

    protected var mDateTimestamp: Long? = null
    protected var mArchiveContainer: RecyclerView? = null
    protected var mLayoutAdapter : RecyclerView.LayoutManager? = null

    protected open fun getSpanSize(gridSize: Int): GridLayoutManager.SpanSizeLookup {
        // The first item spans the whole row
        return object : GridLayoutManager.SpanSizeLookup() {
            /**
             * With gridSize 3, position 0 takes all 3 spans and fills its own row, and positions
             * 1, 2 and 3 take 1 span each and share the next row.
             */
            override fun getSpanSize(position: Int): Int {
                return when (position) {
                    0 -> gridSize
                    else -> 1
                }
            }
        }
    }

    protected open fun getGridSize(): Int {
        val density = DeviceUtils.getScreenDensityScale(context)
        // Divides the first value of getScreenSize by the density scale to get dp; for example,
        // 1600 px at scale 2.0 gives 800, which is at least 600.
        val dpi = DeviceUtils.getScreenSize(context)[0]/density

        val isTablet = dpi >= 600f

        // isPhone is checked first, so a phone gets 2 columns whatever its dp value, and a
        // non-phone below 600 dp also gets 2.
        return when {
            DeviceUtils.isPhone(context) -> 2
            isTablet -> 3
            else -> 2
        }
    }

    protected open fun loadArchive() {
        try {
            mArchiveAdapter = createAdapter()
            mArchiveAdapter?.let {
                // Two input formats and one output format come from resources, but a non-null
                // outputDateFormat from a subclass replaces the output resource.
                it.setDateFormats(
                        ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_input),
                        ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_inputSecond),
                        outputDateFormat ?: ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_output)
                )
            }

            // The attach runs later from the view's message queue, after this try block has ended,
            // so it needs its own catch.
            mArchiveContainer?.post {
                try {
                    mArchiveContainer?.adapter = mArchiveAdapter
                } catch (ex: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also { it.setInternalException(ex) }) //This is a Fallback Error Call
                }
            }
        } catch (ex: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also { it.setInternalException(ex) }) //This is a Fallback Error Call
        }
    }

    /**
     * Returns null by default, so the output format comes from
     * R.string.ps_dateFormat_editions_output unless a subclass overrides this.
     */
    protected open val outputDateFormat: String?
        get() = null

    /**
     * Position zero has its own grid layout to match the full-width first cell from getSpanSize;
     * in horizontal mode it uses the normal item layout.
     */
    protected open fun getArchiveItemZeroLayout() : Int {
        return if (useGridArchive()) {
            R.layout.ps_item_grid_archivezero_noshadow
        } else {
            getArchiveItemLayout() // Same on Horizontal
        }
    }

    protected open fun getArchiveItemLayout() : Int {
        return if (useGridArchive()) {
            R.layout.ps_item_grid_archive_noshadow
        } else {
            R.layout.ps_item_archive_noshadow
        }
    }

    protected open fun getArchiveLoadingItemZeroLayout() : Int {
        return if (useGridArchive()) {
            R.layout.ps_item_grid_archivezero_loading_noshadow
        } else {
            getArchiveLoadingItemLayout() // Same on Horizontal
        }
    }

    protected open fun getArchiveLoadingItemLayout() : Int {
        return if (useGridArchive()) {
            R.layout.ps_item_grid_archive_loading_noshadow
        } else {
            R.layout.ps_item_archive_loading_noshadow
        }
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_simplifiedpublication
    }

    protected open fun downloadsComplete() {
        try {
            // The refresh spinner is cleared 1500 ms later, and the delayed runnable has its own
            // catch because it runs outside the outer try.
            mSwipeRefreshLayout?.postDelayed({
                try {
                    mSwipeRefreshLayout?.isRefreshing = false
                } catch (th: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also { it.setInternalException(th) }) //This is a Fallback Error Call
                }
            }, 1500L)
        } catch (th: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also { it.setInternalException(th) }) //This is a Fallback Error Call
        }
    }

    protected open fun showDownloadBlocked() {
        try {
            // When connected, the message says downloads are disabled; when not connected, it says
            // there is no connection. A null mRootView makes the cast throw, and the catch reports
            // it.
            val snackbar = Snackbar
                    .make(mRootView as View, if(NetworkUtils.isConnected(context)) getString(R.string.error_download_disabled) else getString(R.string.error_download_notConnected), Snackbar.LENGTH_LONG)
            // Call methods on snackbar
            snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
            snackbar.show()
        } catch (th: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).also { it.setInternalException(th) }) //This is a Fallback Error Call
        }
    }

    protected open fun showContentUnavailable() {
        try {
            val snackbar = Snackbar
                    .make(mRootView as View, getString(R.string.error_access_notConnected), Snackbar.LENGTH_LONG)
            // Call methods on snackbar
            snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
            snackbar.show()
        } catch (th: Throwable) {
            // Unlike the other handlers, the throwable goes to the ContentException constructor
            // instead of setInternalException.
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, th)) //This is a Fallback Error Call
        }
    }

    /**
     * Does nothing by default; subclasses override it to reset their own loading state.
     */
    protected open fun resetLoadingStatus() {

    }
}

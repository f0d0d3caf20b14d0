/*
 * Base fragment for a newsstand screen that shows a lead edition above an archive list or grid,
 * both inside a scroll container. setupArguments first copies boolean resource flags into
 * NewsstandManager's shared static state. setupViews then binds the scroll container, lead edition
 * view and archive recycler in that order, and loadArchive attaches a new adapter from
 * createAdapter. The result of useGridArchive() picks the fragment layout and every archive item
 * layout. Most methods catch any Throwable and pass it to NewsstandManager.reportError rather than
 * letting it escape, and subclasses supply edition loading and date picking.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.widget.AbstractLeadEditionView
import com.sollario.readerui.widget.PSTitledContentRecycler
import com.sollario.utilities.NetworkUtils

abstract class AbstractPublicationFragment<EDITION_TYPE : Any, PUBLICATION_TYPE : Any> : UIBaseFragment<EDITION_TYPE, PUBLICATION_TYPE>() {
  protected var mScrollContainer: ScrollView? = null
  protected var mLeadEditionContainer: AbstractLeadEditionView<EDITION_TYPE>? = null
  protected var mArchiveContainer: PSTitledContentRecycler? = null
  /**
   * The flags are written to NewsstandManager, not to this fragment, so they apply to every reader
   * of NewsstandManager; if context is null they keep whatever values were set before.
   */
  override fun setupArguments(args: Bundle?) {
    super.setupArguments(args)
    // *
    // * Get config values
    // *
    context?.resources?.run {
      //Control state built from shared config
      NewsstandManager.useTopCropImages = getBoolean(R.bool.ps_newsstand_topCropImages)
      NewsstandManager.useFormatDateInLeadEdition = getBoolean(R.bool.ps_newsstand_useFormatDateInLeadEdition)
      NewsstandManager.useFormatDateInAdapters = getBoolean(R.bool.ps_newsstand_useFormatDateInAdapters)
    }
  }

  /**
   * Each setup step also catches its own errors, so the outer catch mostly guards the calls
   * themselves; the archive step receives shouldUseGrid as its grid flag.
   */
  override fun setupViews(rootView: View?) {
    super.setupViews(rootView)
    try {
      setupScrollContainer(rootView)
      setupLeadEdition(rootView)
      setupArchive(rootView, shouldUseGrid)
    } catch (e: Throwable) {
      NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
    }
  }

  protected open fun setupScrollContainer(rootView: View?) {
    try {
      mScrollContainer = rootView?.findViewById(R.id.ps_newsstand_scrollContainer)
    } catch (e: Throwable) {
      NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
    }
  }

  protected open fun setupLeadEdition(rooView: View?) {
    try {
      mLeadEditionContainer = rooView?.findViewById(R.id.ps_newsstand_leadEditionContainer)
    } catch (e: Throwable) {
      NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
    }
  }

  /**
   * Both the layout manager and the grid decoration need the recycler found on the first line;
   * with a null rootView the field becomes null and later calls do nothing. The decoration check
   * calls useGridArchive() itself rather than reading isGrid, and columnCount is null unless a
   * subclass overrides it.
   */
  protected open fun setupArchive(rootView: View?, isGrid: Boolean = useGridArchive()) {
    try {
      mArchiveContainer = rootView?.findViewById(R.id.ps_newsstand_archiveContainer)
      mArchiveContainer?.setupLayoutManager(context, isGrid, columnCount)
      if (useGridArchive()) {
        mArchiveContainer?.mRecyclerView?.run {
          addItemDecorationToArchive(this)
        }
      }
    } catch (e: Throwable) {
      NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
    }
  }

  /**
   * The count check keeps offsets from stacking when setupArchive runs again on a RecyclerView
   * that already has a decoration; the same padding_large pixel size is passed for both offsets.
   */
  protected open fun addItemDecorationToArchive(recyclerView: RecyclerView) {
    try {
      if (recyclerView.itemDecorationCount == 0) {
        recyclerView.context?.resources?.run {
          // * Adding offsets to grid items
          val offset = getDimensionPixelSize(R.dimen.padding_large)
          recyclerView.addItemDecoration(ItemOffsetDecoration(offset, offset, true, true))
        }
      }
    } catch (e: Throwable) {
      NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
    }
  }

  /**
   * The list archive uses the base layout and the grid archive uses the simplified one, so both
   * layouts need the view ids that the setup methods look up.
   */
  override fun getLayout(): Int {
    return if (!useGridArchive()) {
      R.layout.ps_fragment_basepublication
    } else {
      R.layout.ps_fragment_simplifiedpublication
    }
  }

  /**
   * The refresh spinner is cleared only after 1500 ms, and the scroll container is shown on a
   * later pass of the view's message queue. Both runnables read the fields again when they run, so
   * a field cleared in the meantime turns the runnable into a no-op.
   */
  protected open fun downloadsComplete() {
    try {
      mSwipeRefreshLayout?.run {
        postDelayed({
                      try {
                        mSwipeRefreshLayout?.isRefreshing = false
                      } catch (e: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
                      }
                    }, 1500)
      }

      if (mScrollContainer?.visibility != View.VISIBLE) {
        mScrollContainer?.post {
          try {
            mScrollContainer?.visibility = View.VISIBLE
          } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
          }
        }
      }
    } catch (e: Throwable) {
      NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
    }
  }

  abstract fun loadLeadEdition()
  abstract fun handleLoadEdition(edition: EDITION_TYPE?)
  protected open fun resetLoadingStatus() {
    // * Implement within child class to reset loading flags and views.
  }

  /**
   * Each call builds a new adapter and replaces the old one. The three date formats, two input
   * patterns and one output pattern, come from ReaderManagerInstance's application context rather
   * than this fragment's context.
   */
  protected open fun loadArchive() {
    try {
      mArchiveAdapter = createAdapter()
      mArchiveAdapter?.run {
        setDateFormats(ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_input),
                       ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_inputSecond),
                       ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_output))
      }

      mArchiveContainer?.setAdapter(mArchiveAdapter)
    } catch (e: Throwable) {
      NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
    }
  }

  /**
   * In grid mode the first archive item has its own layout; in list mode it shares
   * archiveItemLayout with every other item.
   */
  protected open fun getArchiveItemZeroLayout(): Int {
    return if (useGridArchive()) {
      R.layout.ps_item_grid_archivezero_noshadow
    } else {
      archiveItemLayout
    }
  }

  protected open val archiveItemLayout: Int
    get() = if (useGridArchive()) {
      R.layout.ps_item_grid_archive_noshadow
    } else {
      R.layout.ps_item_archive_noshadow
    }

  /**
   * Loading placeholders follow the same rule: a separate first-item layout for the grid, and the
   * ordinary loading layout for the list.
   */
  protected open fun getArchiveLoadingItemZeroLayout(): Int {
    return if (useGridArchive()) {
      R.layout.ps_item_grid_archivezero_loading_noshadow
    } else {
      getArchiveLoadingItemLayout()
    }
  }

  protected open fun getArchiveLoadingItemLayout(): Int {
    return if (useGridArchive()) {
      R.layout.ps_item_grid_archive_loading_noshadow
    } else {
      R.layout.ps_item_archive_loading_noshadow
    }
  }

  /**
   * The value is passed to setupLayoutManager as the column count, and null leaves the choice to
   * that method.
   */
  protected open val columnCount: Int?
    get() = null

  /**
   * The message depends on NetworkUtils: offline gives the not-connected text, otherwise the
   * download-disabled text; the OK action only dismisses the bar.
   */
  protected open fun showDownloadBlocked() {
    try {
      Snackbar.make(mRootView, if (!NetworkUtils.isConnected(context)) {
        getString(R.string.error_download_notConnected)
      } else {
        getString(R.string.error_download_disabled)
      }, Snackbar.LENGTH_LONG).run {
        setAction(android.R.string.ok) { view -> dismiss() }
        show()
      }
    } catch (e: Throwable) {
      NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
    }
  }

  protected open fun showContentUnavailable() {
    try {
      Snackbar.make(mRootView, getString(R.string.error_access_notConnected), Snackbar.LENGTH_LONG).run {
        setAction(android.R.string.ok) { view -> dismiss() }
        show()
      }
    } catch (e: Throwable) {
      NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, e))
    }
  }

  abstract fun showDatePicker(btn1: TextView?, btn2: TextView?)
  abstract fun handleDatePicked(btn1: TextView?, timestamp: Long?)
  /**
   * The lead edition view is released before the base class tears down the fragment.
   */
  override fun onDestroy() {
    mLeadEditionContainer?.onDestroy()
    super.onDestroy()
  }
}

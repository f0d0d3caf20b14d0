/*
 * Provides a base fragment for grid-style content lists. setupViews finds the recycler and the
 * no-content view. setupComponents registers an action observer and wires the adapter, grid layout
 * and one spacing decoration. Each post-resume re-enables the observer, reloads content and
 * reapplies styling; subclasses supply the adapter, content loading and click handling, and
 * updateNoContent toggles the empty state from the adapter's item count.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.library

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.DeviceUtils
import java.util.HashMap

abstract class SollaRioContentFragment : BaseFragment() {

    // Views --------------------------------------------------
    protected open var mRecyclerView: RecyclerView? = null
    /**
     * Holds whichever grid setupLayoutManager built most recently.
     */
    protected open var mLayoutManager: RecyclerView.LayoutManager? = null

    // No Content View -----------------------------------------------------------------------------
    protected open var mNoContentView: View? = null
    protected open var mNoContentTitle: TextView? = null
    protected open var mNoContentLabel: TextView? = null
    protected open var mNoContentIcon: ImageView? = null
    /**
     * Created once in setupComponents; the same instance is disabled in onPause, enabled in
     * doOnPostResume and removed in onDestroy.
     */
    protected open var mActionListener: IActionListener? = null

    // Data ---------------------------------------------------
    protected open var mEditions: HashMap<String, PageCollection> =
        HashMap<String, PageCollection>()

    //--------------------------------------------------
    // LIFE CYCLE
    //--------------------------------------------------

    override fun setupViews(root: View?) {
        super.setupViews(root)
        // With a null root nothing is looked up, so every view field stays null and later safe
        // calls on them do nothing.
        if (root != null) {
            try {
                // RecyclerView Views -----------------------------------------------------------------
                mRecyclerView =
                    root.findViewById<RecyclerView>(R.id.sollaRio_contentRecycler)

                // No Content View --------------------------------------------------------------------
                mNoContentView =
                    root.findViewById<View>(R.id.sollaRio_noContentAvailable)
                // The title, label and icon are searched only inside the no-content view, and are
                // styled as soon as they are found.
                mNoContentView?.let { noContentView ->
                    mNoContentTitle =
                        noContentView.findViewById<TextView>(R.id.sollaRio_noContentAvailable_title)
                    mNoContentLabel =
                        noContentView.findViewById<TextView>(R.id.sollaRio_noContentAvailable_label)
                    mNoContentIcon =
                        noContentView.findViewById<ImageView>(R.id.sollaRio_noContentAvailable_icon)
                    setupNoContentView()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    protected open fun setupNoContentView() {
        try {
            // No Content View --------------------------------------------------------------------
            mNoContentTitle?.post {
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyTextColor(
                    mNoContentTitle,
                    "reader_text_primary"
                )
            }
            mNoContentLabel?.post {
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyTextColor(
                    mNoContentLabel,
                    "reader_text_primary"
                )
            }
            mNoContentIcon?.post {
                ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(
                    mNoContentIcon,
                    "reader_icon_primary",
                    Color.BLACK
                )
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // Returning early when the fragment is not attached avoids touching resources and
            // context that would not be available.
            if (!isAdded) {
                return
            }

            // Action Manager ---------------------------------------------------------------------
            if (mActionListener == null) {
                // The listener is built and registered only while the field is null, so repeated
                // setupComponents calls do not add duplicate observers.
                mActionListener = IActionListener { action ->
                    actionHandler(action)
                }
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addObserver(
                    mActionListener
                )
            }

            // Setup RecyclerView Viewers --------------------------------------------------------------
            mRecyclerView?.adapter = setupAdapter()
            mRecyclerView?.layoutManager = setupLayoutManager()
            // Checking the count keeps the spacing decoration from stacking up each time
            // setupComponents runs. The same large padding is used for both offsets.
            if (mRecyclerView?.itemDecorationCount == 0) {
                mRecyclerView?.context?.resources?.getDimensionPixelSize(R.dimen.padding_large)?.let {
                    val dividerItemDecoration =
                        ItemOffsetDecoration(
                            it,
                            it,
                            true
                        )
                    mRecyclerView?.addItemDecoration(dividerItemDecoration)
                }
            }
            setupLayoutManager()

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    abstract fun setupAdapter(): RecyclerView.Adapter<*>?

    abstract fun itemClicked(viewClicked: View?)

    /**
     * Matches no action names by default and returns false. Subclasses override it to react to
     * specific actions.
     */
    protected open fun actionHandler(action: Action?): Boolean {
        when (action?.name) {
            else -> return false
        }
    }

    override fun onPause() {
        // The observer is disabled rather than removed, so doOnPostResume can re-enable the same
        // listener.
        SdkManagerInstance.getInstance()?.readerManager?.actionManager?.disableObserver(
            mActionListener
        )
        super.onPause()
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.enableObserver(
                mActionListener
            )
            // Content is reloaded on every resume, then the no-content styling and background
            // colour are reapplied.
            loadContent()
            setupNoContentView()
            applyColourScheme()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    protected open fun applyColourScheme() {
        try {
            mRootView?.post {
                ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(
                    mRootView,
                    "reader_primary",
                    ContextCompat.getColor(
                        ReaderManagerInstance.getInstance().applicationContext,
                        R.color.ps_background_fragment_todaysPaper
                    )
                )
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            // Pairs with the single registration in setupComponents, so the action manager stops
            // holding this listener.
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.removeObserver(
                mActionListener
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    abstract fun loadContent()

    protected open fun addContent(edition: PageCollection) {
        try {
            // Editions are keyed by editionGuid, so adding one with a GUID already present
            // replaces the earlier entry.
            mEditions.put(edition.editionGuid, edition)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    abstract fun updateContent()

    fun updateNoContent() {
        // Posted so the item count is read after work already queued on the recycler. An adapter
        // with zero items shows and restyles the no-content view. A missing adapter gives a null
        // count, which is not zero, so the view is hidden.
        mRecyclerView?.post {
            try {
                if (mRecyclerView?.adapter?.itemCount == 0) {
                    mNoContentView?.visibility = View.VISIBLE
                    setupNoContentView()
                } else {
                    mNoContentView?.visibility = View.GONE
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    protected open fun setupLayoutManager(): RecyclerView.LayoutManager? {
        try {
            // Columns depend on orientation and device: portrait gives 2 when DeviceUtils.isPhone
            // is true and 3 otherwise, and landscape gives 3 and 4. For example, a non-phone
            // device in landscape shows 4 columns.
            mLayoutManager = GridLayoutManager(context,if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {if (DeviceUtils.isPhone(context)) {2} else {3}} else {if (DeviceUtils.isPhone(context)) {3} else {4}})
            return mLayoutManager
        } catch (e: Throwable) {
            e.printStackTrace()
            // On failure null is returned, so a recycler given this result has no layout manager.
            return null
        }
    }
}

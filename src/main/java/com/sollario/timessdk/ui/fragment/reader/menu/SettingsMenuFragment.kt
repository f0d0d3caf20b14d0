/*
 * Shows a vertical RecyclerView of ToolbarItem settings entries and a version label, both coloured
 * through the reader's styling manager. setupViews finds the views, may add a divider, hands the
 * recycler to mMenuRecyclerListener and registers an action observer. setupComponents then
 * installs the layout manager, spacing decoration and adapter, but only if setupViews has already
 * stored mRecyclerView. The observer is enabled in onResume, disabled in onPause and removed in
 * onDestroy. Tapping an item broadcasts the action of that item's current state, and refresh-type
 * actions redraw the list on the UI thread.
 */
package com.sollario.timessdk.ui.fragment.reader.menu

import android.content.res.Configuration
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.SettingsAdapter
import com.sollario.timessdk.ui.adapter.SettingsPagerAdapter
import com.sollario.timessdk.ui.widget.SettingsMenuItemDecoration
import com.sollario.utilities.MiscUtils

open class SettingsMenuFragment : BaseFragment() {

    /**
     * Receives mTitle and the recycler once setupViews has looked the recycler up. It is called
     * even when the lookup returned null.
     */
    open var mMenuRecyclerListener: SettingsPagerAdapter.MenuRecyclerListener? = null

    open var mTitle: String? = null
    /**
     * Handed to the adapter in setupAdapter, and re-read from the adapter when a TOOLBAR_CHANGED
     * action arrives.
     */
    open var mItems: List<ToolbarItem>? = null

    protected open var mClickCount = 0

    protected open var mVersionText: AppCompatTextView? = null
    protected open var mRecyclerView: RecyclerView? = null
    protected open var mLayoutManager: RecyclerView.LayoutManager? = null
    protected open var mAdapter: SettingsAdapter? = null
    protected open var mActionListener: IActionListener? = null

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)

        try {

            rootView?.let {
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(it, "reader_primary")

                // If the layout lacks this id, mRecyclerView stays null and setupComponents skips
                // the layout manager, decoration and adapter.
                mRecyclerView = it.findViewById(R.id.settings_menu_recycler)

                //Apply configuration overrides
                it.context?.resources?.let { resources ->
                    if (resources.getBoolean(R.bool.flag_settings_showDividers)) {
                        //Add divider to the recyclerview
                        if (mRecyclerView?.itemDecorationCount == 0) {
                            mRecyclerView?.addItemDecoration(DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL))
                        }
                    }
                }

                // This call reports whatever the lookup returned, including null.
                mMenuRecyclerListener?.recyclerCreated(mTitle, mRecyclerView)

                mVersionText = it.findViewById<AppCompatTextView>(R.id.settings_menu_versionText)
                mVersionText?.text = "Version ${MiscUtils.getAppVersion(it.context)}"

                SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyTextColor(mVersionText, "reader_text_primary")
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(mVersionText, "reader_primary")

                mVersionText?.setOnClickListener { view ->
                    SdkManagerInstance.getInstance()?.handleVersionClicked(view)
                }

                //Setup the action listener and attach it
                mActionListener = IActionListener { action ->

                    handledAction(action)
                }
                ReaderManagerInstance.getInstance()?.actionManager?.addObserver(mActionListener)
            }
        } catch (t: Throwable) {
            // An exception thrown earlier in the block skips the remaining steps, so the observer
            // may never be registered.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }

    }

    /**
     * Returns false in every case, whether or not the action was handled.
     */
    protected open fun handledAction(action: Action?): Boolean {
        action?.let {
            try {
                when (it.name) {
                    Action.ActionName.TOGGLE_MENU, Action.ActionName.LOGIN_SUCCESS, Action.ActionName.ORIENTATION_CHANGED, Action.ActionName.LOGIN_LOGOUT, Action.ActionName.UPDATE_SETTING -> {
                        // Posting runs the refresh on the view's thread after the current pass.
                        // The inner try is needed because the outer catch has already returned by
                        // the time the posted block runs.
                        mRecyclerView?.post {
                            try {
                                mAdapter?.notifyDataSetChanged()
                            } catch (t: Throwable) {
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
                            }
                        }
                    }
                    Action.ActionName.OPEN_CUSTOM_VIEW -> {
                        // Only the string "Settings" triggers a refresh. A non-string value casts
                        // to null and is ignored.
                        if (it.params?.containsKey(Action.ActionParam.CUSTOM_VIEW) == true) {
                            val customView = it.params?.get(Action.ActionParam.CUSTOM_VIEW) as? String
                            if (customView == "Settings") {
                                mRecyclerView?.post {
                                    try {
                                        mAdapter?.notifyDataSetChanged()
                                    } catch (t: Throwable) {
                                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
                                    }
                                }
                            }
                        }
                    }
                    Action.ActionName.TOOLBAR_CHANGED -> {
                        // The safe cast only checks that the value is a List, because the element
                        // type is erased. If the adapter is null or returns a non-list, the
                        // previous mItems is kept.
                        mItems = mAdapter?.getItems() as? List<ToolbarItem> ?: mItems
                    }
                    else -> {
                    }
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()

        // Enable the action listener on the action manager
        try {
            // Paired with disableObserver in onPause, so the listener is switched on and off with
            // the resumed state.
            ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(mActionListener)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }
    }

    override fun onPause() {
        // Disable the action listener on the action manager
        try {
            // The observer is disabled before super.onPause runs.
            ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(mActionListener)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }

        super.onPause()
    }

    override fun onDestroy() {
        try {

            if (mAdapter != null) {
                mAdapter?.onAdapterDestroyed()
            }

            // Passes whatever mActionListener holds, including null if setupViews never created
            // it.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(mActionListener)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }

        super.onDestroy()
    }

    override fun setupComponents() {
        super.setupComponents()

        try {
            // The root gets "reader_secondary" here, while setupViews and onConfigurationChanged
            // apply "reader_primary".
            ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(mRootView, "reader_secondary")

            // All three setup steps depend on setupViews having stored the recycler.
            if (mRecyclerView != null) {
                setupLayoutManager()
                setupItemDecoration()
                setupAdapter()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }

    }

    protected open fun setupItemDecoration() {
        try {
            if (mRecyclerView?.itemDecorationCount == 0) {
                // The horizontal and vertical spacing both come from the same padding_large
                // dimension.
                val horizontalSpacing = resources.getDimensionPixelSize(com.soldebex.pdf.tools.R.dimen.padding_large)
                val verticalSpacing = resources.getDimensionPixelSize(com.soldebex.pdf.tools.R.dimen.padding_large)
                val includeEdge = false
                mRecyclerView?.addItemDecoration(SettingsMenuItemDecoration(0, horizontalSpacing, includeEdge, verticalSpacing))
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }

    }

    protected open fun setupLayoutManager() {
        try {
            // A vertical layout that is not reversed, so the first item sits at the top.
            mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            mRecyclerView?.layoutManager = mLayoutManager
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }

    }

    protected open fun setupAdapter() {
        try {
            mAdapter = SettingsAdapter()
            // The click listener and items are set before the adapter is attached, so the first
            // layout already has both.
            mAdapter?.setItemClickListener { view ->
                handleClickedItem(view)
            }
            mAdapter?.setItems(mItems)
            mRecyclerView?.adapter = mAdapter
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }

    }

    protected open fun handleClickedItem(view: View?) {
        view?.let {
            try {
                // The adapter tags each item view with its position. A missing or non-Int tag does
                // nothing. An out-of-range index throws and is reported by the catch below.
                val index = it.getTag(com.sollario.reader_sdk.R.id.tag_metaPosition)
                if (index is Int) {
                    //Determine the selected item
                    val selectedItem = mAdapter?.getItems()?.get(index.toInt())
                    if (selectedItem is ToolbarItem) {
                        //Get the current state
                        val action = selectedItem.currentItemState?.action
                        if (action != null) {
                            //Notify observers of the action of this button
                            Action(action).apply {
                                // this@SettingsMenuFragment::class is the runtime class, so a
                                // subclass reports its own name as the origin.
                                this.origin = this@SettingsMenuFragment::class.java.simpleName
                                this.addParam(Action.ActionParam.MEDIA_OBJECT, selectedItem)
                            }.let { ReaderManagerInstance.getInstance().actionManager.notify(it) }
                        }
                    }
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_settings_menu
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // Colours are reapplied when the configuration changes.
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(mRootView, "reader_primary")
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(mRecyclerView, "reader_primary")
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyTextColor(mVersionText, "reader_text_primary")
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(mVersionText, "reader_primary")

            // When the flag is false, the existing decorations are left untouched.
            if (mRecyclerView?.context?.resources?.getBoolean(R.bool.flag_settings_showDividers) == true) {

                // Every decoration is cleared first, including the spacing one from
                // setupItemDecoration. For example, a recycler holding one spacing decoration
                // drops to a count of 0, so the divider below is added and ends up as the only
                // decoration.
                mRecyclerView?.let { removeItemDecorations(it) }

                //Add divider to the recyclerview
                if (mRecyclerView?.itemDecorationCount == 0) {
                    mRecyclerView?.addItemDecoration(DividerItemDecoration(mRecyclerView?.context, DividerItemDecoration.VERTICAL))
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }

    }

    /**
     * Removing at index 0 until the count reaches 0 empties the list without the index shifting
     * that removing by increasing index would cause.
     */
    private fun removeItemDecorations(recyclerView: RecyclerView) {
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
    }
}

/*
 * Runs a settings drawer: a tabbed pager of item groups on the flipper's first page, and sub-menu
 * fragments pushed onto its second page. Actions from the reader action manager drive it:
 * OPEN_CUSTOM_MENU with certain view names builds a SettingsMenuFragment and pushes it and its
 * title onto two stacks. It then marks header and footer items whose state is "ShowWhenPushed" as
 * active and slides the flipper forward, while OPEN_CUSTOM_VIEW "BackNavigationController" pops
 * back. openDrawer resets the stacks and flipper on every opening. The listener is registered in
 * init and removed in onDestroy, and most methods report any Throwable through
 * ReaderManager.reportError instead of throwing it.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.model.ItemGroup
import com.sollario.configlib.model.Settings
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.listener.LoadingCallback
import com.sollario.reader_sdk.component.menu.PSMenuDrawer
import com.sollario.reader_sdk.component.menu.PSMenuView
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.SettingsPagerAdapter
import com.sollario.timessdk.ui.fragment.reader.menu.SettingsMenuFragment
import com.sollario.utilities.ColourUtils

import java.util.Stack

open class TemplatesMenuDrawer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): PSMenuDrawer(context, attrs) {

    protected open var mToolbarHeader: TemplateNavigationBar? = null
    protected open var mToolbarFooter: TemplateNavigationBar? = null
    protected open var mTabStrip: TabLayout? = null
    protected open var mPager: ViewPager? = null
    protected open var mDrawerChildContainer: ViewGroup? = null
    protected open var mDrawerFlipper: ViewFlipper? = null
    protected open var mHeaderDivider: View? = null

    protected open var mAdapter: SettingsPagerAdapter? = null

    /**
     * One fragment per pushed sub-menu, in push order; created in init only outside edit mode, so
     * it stays null in a layout preview.
     */
    protected open var mFragmentStack: Stack<Fragment>? = null
    /**
     * Pushed only when the action carried a TITLE param, so its size can differ from the fragment
     * stack.
     */
    protected open var mTitleStack: Stack<String?>? = null

    /**
     * Kept in a field so the same listener instance can be disabled and removed in onDestroy.
     */
    protected open var mActionListener: IActionListener? = null

    /**
     * Resets navigation before each opening: titles are cleared, every pushed fragment is removed
     * in one transaction, the flipper returns to child 0 and both toolbars go back to the unpushed
     * state. super.openDrawer runs even if the reset fails.
     */
    override fun openDrawer() {
        try {
            mTitleStack?.clear()
            if (mFragmentStack?.isNotEmpty() == true) {
                // The cast throws if the host is not an AppCompatActivity; the catch below reports
                // it.
                val transaction = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                mFragmentStack?.forEach { transaction.remove(it) }
                transaction.commit()
            }
            mFragmentStack?.clear()
            mDrawerFlipper?.displayedChild = 0
            updatePushedState(false, null)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        super.openDrawer()
    }

    /**
     * Skipped in edit mode so the layout preview never touches ReaderManagerInstance; the observer
     * is added before it is enabled.
     */
    override fun init(context: Context) {
        super.init(context)
        try {
            if(!isInEditMode) {
                mTitleStack = Stack()
                mFragmentStack = Stack()

                defaultGravity = Gravity.END

                // Wraps handledAction, so every action the manager broadcasts passes through this
                // drawer.
                mActionListener = IActionListener { action: Action -> handledAction(action) }

                ReaderManagerInstance.getInstance().actionManager.addObserver(mActionListener)
                ReaderManagerInstance.getInstance().actionManager.enableObserver(mActionListener)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Routes two action names to navigation and returns false on every path, including handled
     * ones. For example, OPEN_CUSTOM_MENU with CUSTOM_VIEW "textsize" reaches showChildMenu, while
     * a non-String or empty CUSTOM_VIEW is ignored.
     */
    protected open fun handledAction(action: Action?): Boolean {
        try {
            when(action?.name) {
                Action.ActionName.OPEN_CUSTOM_MENU -> {
                    val params = action?.params
                    if(params != null) {
                        if (params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                            val customViewName = params[Action.ActionParam.CUSTOM_VIEW]
                            if (customViewName is String && !TextUtils.isEmpty(customViewName)) {
                                // Only these six view names push a child menu; any other name does
                                // nothing here.
                                when (customViewName) {
                                    "submenu",
                                    "textsize",
                                    "appShortCode",
                                    "editionStorage",
                                    "developer",
                                    "data" -> {
                                        showChildMenu(params)
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                }
                Action.ActionName.OPEN_CUSTOM_VIEW -> {
                    val params = action?.params
                    if(params != null) {
                        if (params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                            val customViewName = params[Action.ActionParam.CUSTOM_VIEW]
                            if (customViewName is String && !TextUtils.isEmpty(customViewName)) {
                                when (customViewName) {
                                    "BackNavigationController" -> {
                                        showPrevious(params)
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return false
    }

    /**
     * Needs MEDIA_OBJECT to be a ToolbarItem with non-null items; otherwise nothing is pushed. A
     * TITLE that is not a String pushes null onto the title stack. updatePushedState gets the
     * params so that "ChangeTitle" items take the new title. The fragment goes into
     * drawer_childContainer, and commit applies it asynchronously.
     */
    protected open fun showChildMenu(params: HashMap<Action.ActionParam, Any?>) {
        try {
            if (params.containsKey(Action.ActionParam.MEDIA_OBJECT)) {
                val toolbarItem = params[Action.ActionParam.MEDIA_OBJECT]
                if (toolbarItem is ToolbarItem && toolbarItem.items != null) {
                    val f = SettingsMenuFragment()
                    f.mItems = toolbarItem.items
                    if (params.containsKey(Action.ActionParam.TITLE)) {
                        val title = params[Action.ActionParam.TITLE] as? String
                        mTitleStack?.push(title)
                    }
                    mFragmentStack?.push(f)

                    updatePushedState(true, params)

                    (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                            .add(R.id.drawer_childContainer, f)
                            .commit()

                    // Flips only when the root page is showing, so a second nested push adds its
                    // fragment to the same container without flipping again.
                    showNext()
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * The state string is compared with each item's configured state. When pushed, an item with
     * state "ShowWhenPushed" becomes ACTIVE; when unpushed the string is "", so only items whose
     * state is exactly "" become ACTIVE. Each bar is rebuilt after its states change.
     */
    open fun updatePushedState(hasPushed: Boolean, params: HashMap<Action.ActionParam, Any?>?) {
        try {
            val state = if(hasPushed) "ShowWhenPushed" else ""

            updateState(mConfig.header, state, mToolbarHeader, params)
            setupToolbarHeader()

            updateState(mConfig.footer, state, mToolbarFooter, params)
            setupToolbarFooter()
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Skips a bar with no items, and only sends a side's changes to the bar when that side
     * produced at least one entry.
     */
    protected open fun updateState(header: IConfigNavigationBar?, stateShowWhenPushed: String, navigationBar: TemplateNavigationBar?, params: HashMap<Action.ActionParam, Any?>?) {
        try {
            val items = header?.items
            if (items != null && items.itemCount > 0) {
                val leftChanges = updateState(items.left, stateShowWhenPushed, params)
                if (leftChanges != null && leftChanges.size() > 0) {
                    navigationBar?.updateLeftStates(leftChanges)
                }

                val middleChanges = updateState(items.middle, stateShowWhenPushed, params)
                if (middleChanges != null && middleChanges.size() > 0) {
                    navigationBar?.updateMiddleStates(middleChanges)
                }

                val rightChanges = updateState(items.right, stateShowWhenPushed, params)
                if (rightChanges != null && rightChanges.size() > 0) {
                    navigationBar?.updateRightStates(rightChanges)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Returns item positions mapped to new states and mutates each item's currentState. For
     * example, left = [back (state "ShowWhenPushed"), title (action "ChangeTitle")], pushed with
     * TITLE "Text size", yields {0: ACTIVE, 1: DEFAULT}, and title's DEFAULT label becomes "Text
     * size". A non-ToolbarItem makes the cast throw, so null is returned after earlier items were
     * already changed.
     */
    protected open fun updateState(items: List<out IConfigItem>?, stateShowWhenPushed: String, params: HashMap<Action.ActionParam, Any?>?): SparseArray<PSConfigItemState.ITEM_STATE>? {
        try {
            if (items != null) {
                val changes = SparseArray<PSConfigItemState.ITEM_STATE>()
                for (configItem in items) {
                    val item = (configItem as ToolbarItem)
                    item.currentState = if (item.state == stateShowWhenPushed) PSConfigItemState.ITEM_STATE.ACTIVE else PSConfigItemState.ITEM_STATE.DEFAULT

                    when(item.action){
                        "ChangeTitle" -> {
                            if(params != null && params.containsKey(Action.ActionParam.TITLE)){
                                val title = params[Action.ActionParam.TITLE] as? String
                                // The label is set only on the entry for the state just chosen; a
                                // TITLE that is not a String sets it to null.
                                item.itemStates?.get(item.currentState)?.label = title
                            }
                        }
                        else -> {}
                    }

                    // The key comes from indexOf, which gives the first position of an equal item
                    // in the list.
                    changes.put(items.indexOf(configItem), item.currentState)

                    val subItems = item.items
                    if (subItems != null && subItems.isNotEmpty()) {
                        // Nested items get their currentState updated too, but their change map is
                        // dropped, so only top-level positions reach the bar.
                        updateState(subItems, stateShowWhenPushed, params)
                    }
                }
                return changes
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return null
    }

    /**
     * Sends SHOWN_VIEW only while the drawer is open, carrying the default params plus the
     * selected tab's text as CUSTOM_VIEW when a tab is selected.
     */
    protected open fun notifyDisplayChanged() {
        try {
            if(isDrawerOpen) {
                val showViewAction = Action(Action.ActionName.SHOWN_VIEW, javaClass.simpleName)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(showViewAction)

                // With no tab strip the position falls back to -1, for which TabLayout.getTabAt
                // returns null, so no CUSTOM_VIEW param is added.
                val tabTitle = mTabStrip?.getTabAt(mTabStrip?.selectedTabPosition ?: -1)?.text
                if(tabTitle != null) {
                    showViewAction.addParam(Action.ActionParam.CUSTOM_VIEW, tabTitle)
                }

                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(showViewAction)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Moves from the root page to the child page with a right-to-left slide; on any other page it
     * does nothing.
     */
    protected open fun showNext() {
        try {
            if(mDrawerFlipper != null && mDrawerFlipper?.indexOfChild(mDrawerFlipper?.currentView) == 0) {
                mDrawerFlipper?.setInAnimation(context, com.soldebex.pdf.tools.R.anim.fab_slide_in_from_right)
                mDrawerFlipper?.setOutAnimation(context, com.soldebex.pdf.tools.R.anim.fab_slide_out_to_left)
                mDrawerFlipper?.showNext()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Goes back one level when a sub-menu is showing, and otherwise closes the drawer. Trace with
     * one pushed menu titled "Text size" and params lacking TITLE: the title stack pops to empty,
     * so no TITLE is written. The fragment stack pops f, f is removed, the size is now 0, the
     * toolbars go unpushed and the flipper slides back. With params null or already holding TITLE,
     * the title stack is left alone.
     */
    protected open fun showPrevious(params: HashMap<Action.ActionParam, Any?>? = null) {
        try {
            if(canGoBack()) {
                var fragmentRemoved = if (params != null && !params.containsKey(Action.ActionParam.TITLE)) {
                    var f: Fragment? = null
                    if (mTitleStack?.isNotEmpty() == true) {
                        (mTitleStack as Stack<String?>).pop()
                    }
                    if (mTitleStack?.isNotEmpty() == true) {
                        (params as MutableMap<Action.ActionParam, Any?>)[Action.ActionParam.TITLE] = mTitleStack?.peek() as Any
                    }
                    f
                } else {
                    null
                }

                // The branch above always yields null, so the fragment to remove always comes from
                // the fragment stack.
                fragmentRemoved = fragmentRemoved ?: mFragmentStack?.pop()

                // The popped fragment is removed. With no fragment left, the header and footer go
                // back to the unpushed state and the flipper slides back to the root page.
                if (fragmentRemoved != null) {
                    (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                            .remove(fragmentRemoved)
                            .commit()
                }
                // Only when the last sub-menu is gone does the drawer leave the pushed state and
                // return to the root page. Earlier fragments stay in the child container
                // otherwise.
                if ((mFragmentStack?.size ?: 0) == 0) {
                    updatePushedState(false, params)
                    // The mirror image of the animations set in showNext, so the root page slides
                    // in from the left.
                    mDrawerFlipper?.setInAnimation(context, com.soldebex.pdf.tools.R.anim.fab_slide_in_from_left)
                    mDrawerFlipper?.setOutAnimation(context, com.soldebex.pdf.tools.R.anim.fab_slide_out_to_right)
                    mDrawerFlipper?.showPrevious()
                }
            } else {
                closeDrawer()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Left empty; list views are wired per pager page through setupPager's recyclerCreated
     * callback.
     */
    override fun setupListViews() {

    }

    /**
     * Binds the child views by id. It is called only from setupMenuView when the config is
     * Settings, so these fields stay null for other configs. INVISIBLE keeps the divider's space
     * in the layout, while VISIBLE shows it.
     */
    protected open fun setupViews(context: Context){
        try {
            mToolbarHeader = findViewById(R.id.drawer_toolbar_header)
            mToolbarFooter = findViewById(R.id.drawer_toolbar_footer)

            mTabStrip = findViewById(R.id.drawer_itemGroups)
            mPager = findViewById(R.id.drawer_pager)

            mDrawerChildContainer = findViewById(R.id.drawer_childContainer)
            mDrawerFlipper = findViewById(R.id.drawer_viewFlipper)
            mHeaderDivider = findViewById(R.id.divider)
            if(resources.getBoolean(R.bool.flag_settings_showDividers)){
                mHeaderDivider?.setVisibility(View.VISIBLE)
            } else {
                mHeaderDivider?.setVisibility(View.INVISIBLE)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Not wrapped in try: the layout must contain drawer_container, and it must be a PSMenuView,
     * or the cast throws to the caller.
     */
    override fun getMenuView(context: Context?): PSMenuView {
        return findViewById<View?>(R.id.drawer_container) as PSMenuView
    }

    /**
     * setupViews must run before the tab strip and pager setup, which read the fields it fills.
     * The toolbars are set up even when there are no item groups.
     */
    override fun setupMenuView(context: Context) {
        super.setupMenuView(context)
        try {
            if (mConfig is Settings) {
                setupViews(context)

                val itemGroups: List<ItemGroup>? = (mConfig as Settings).itemGroups
                if(itemGroups != null && itemGroups.isNotEmpty()) {
                    setupTabStrip(itemGroups)

                    setupPager(itemGroups)
                }

                setupToolbarHeader()
                setupToolbarFooter()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Builds the header from config when it has items. Otherwise hiding is posted to the view's
     * message queue, so it runs later outside this try, which is why it has its own catch.
     */
    protected open fun setupToolbarHeader(){
        try {
            if(mToolbarHeader != null && mConfig?.header != null){
                if(mConfig.header.items.itemCount > 0) {
                    mToolbarHeader?.setup(mConfig.header, object : LoadingCallback {
                        override fun onComplete() {
                        }
                    })
                } else {
                    mToolbarHeader?.post {
                        try {
                            mToolbarHeader?.hideToolbar(true)
                        } catch (t : Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Same flow as setupToolbarHeader, applied to the footer config and view.
     */
    protected open fun setupToolbarFooter(){
        try {
            if(mToolbarFooter != null && mConfig?.footer != null){
                if(mConfig.footer.items.itemCount > 0) {
                    mToolbarFooter?.setup(mConfig.footer, object : LoadingCallback {
                        override fun onComplete() {
                        }
                    })
                } else {
                    mToolbarFooter?.post {
                        try {
                            mToolbarFooter?.hideToolbar(true)
                        } catch (t : Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Each page's list view, once created, is handed with its id to the base setupListView inside
     * the menu view. If makeAdapter returns null, the pager is left with a null adapter.
     */
    protected open fun setupPager(itemGroups: List<ItemGroup>?){
        try {
            if (itemGroups != null && itemGroups.isNotEmpty()) {
                mAdapter = makeAdapter()
                mAdapter?.mItemGroups = itemGroups
                mAdapter?.mMenuRecyclerListener = object: SettingsPagerAdapter.MenuRecyclerListener {
                    override fun recyclerCreated(id: String, recyclerView: View) {
                        setupListView(mMenuView as ViewGroup, id, recyclerView)
                    }
                }
                mPager?.adapter = mAdapter
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Uses a safe cast, so a host that is not an AppCompatActivity gives null rather than
     * throwing.
     */
    protected open fun makeAdapter(): SettingsPagerAdapter? {
        return (activity as? AppCompatActivity)?.supportFragmentManager?.let { SettingsPagerAdapter(it) }
    }

    /**
     * Shows the tabs only for more than one group: 1 group leaves the strip GONE, 3 make it
     * VISIBLE. Selecting a tab bolds its label and reports the view change. The indicator is then
     * tinted with the brand colour, and the text colours come from the styling manager.
     */
    protected open fun setupTabStrip(itemGroups: List<ItemGroup>?){
        try {
            if (itemGroups != null && itemGroups.isNotEmpty() && itemGroups.size > 1) {
                if(mTabStrip?.visibility != View.VISIBLE) {
                    mTabStrip?.visibility = View.VISIBLE
                }
            } else {
                if(mTabStrip?.visibility != View.GONE) {
                    mTabStrip?.visibility = View.GONE
                }
            }

            mTabStrip?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    findTextView(tab?.view)?.setTypeface(null, Typeface.BOLD)
                    notifyDisplayChanged()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    findTextView(tab?.view)?.setTypeface(null, Typeface.NORMAL)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })

            // Style tab strip items
            val brandColor = SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor
            val brandColorInt: Int = ColourUtils.convertRgbToColour(brandColor)

            val drawable = ContextCompat.getDrawable(context, R.drawable.custom_tab_indicator)
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // drawables loaded from the same resource.
            val wrapDrawable = drawable?.mutate()
            wrapDrawable?.colorFilter = brandColorInt.let { PorterDuffColorFilter(it, PorterDuff.Mode.SRC_ATOP) }
            mTabStrip?.setSelectedTabIndicator(wrapDrawable)

            val secondaryColor = SdkManagerInstance.getInstance()?.configModel?.app?.theme?.secondaryColor
            val secondaryColorInt: Int? = ColourUtils.convertRgbToColour(secondaryColor)
            // The secondary theme colour is the fallback for the "reader_text_secondary" key;
            // black is used when there is no styling manager.
            val unselectedTextColorInt = ReaderManagerInstance.getInstance().stylingManager?.getColor("reader_text_secondary", secondaryColorInt as Int) ?: Color.BLACK
            val selectedTextColorInt = ReaderManagerInstance.getInstance().stylingManager?.getColor("reader_text_primary") ?: Color.BLACK
            mTabStrip?.setTabTextColors(unselectedTextColorInt, selectedTextColorInt)
            ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(mTabStrip, "reader_primary")
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Depth-first search that returns the first TextView under a tab's view, or the view itself if
     * it is one. For a tab view holding [icon, label], it returns label; it returns null when no
     * TextView exists.
     */
    protected open fun findTextView(tab: View?): TextView? {
        try {
            if (tab is ViewGroup) {
                for (idx in 0 until tab.childCount) {
                    val r: TextView? = findTextView(tab.getChildAt(idx))
                    if (r != null) return r
                }
            } else {
                if (tab is TextView) {
                    return tab
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return null
    }

    /**
     * Disables and then removes the listener registered in init, before the base teardown runs.
     */
    override fun onDestroy() {
        try {
            ReaderManagerInstance.getInstance().actionManager.disableObserver(mActionListener)
            ReaderManagerInstance.getInstance().actionManager.removeObserver(mActionListener)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }

        super.onDestroy()
    }

    /**
     * True only while the flipper shows a page past the root, that is while a sub-menu is on
     * screen; false when there is no flipper.
     */
    open fun canGoBack(): Boolean {
        return mDrawerFlipper?.let { it.displayedChild > 0 } ?: false
    }
}

/*
 * Shows a list of publications as pages in a ViewPager with a TabLayout strip, styles the tabs
 * from colour strings and the reader's styling manager, and remembers the last selected page
 * across instances. setupViews wires the pager, adapter and tabs, then starts the reader manager
 * and applies colours, and setPublicationsList feeds the adapter through updateAdapter, which
 * restores the saved page. Page and tab selection both lead to updateTabFonts, which rebuilds
 * every tab's background and text appearance and then reapplies text colours. mLastSelected is
 * shared state: set on page selection, persisted on save, and read back while it is still -1.
 */
package com.sollario.readerui.fragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.reader.PSPopupReader
import com.sollario.readerui.R
import com.sollario.readerui.activity.PSSearchActivity
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.NewsstandReaderManager
import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.utilities.ColourUtils

open class MultiPublicationFragment(open var mTabFontFace: Typeface?, open var mSelectedTabFontFace: Typeface?, open var mSecondaryTabFontFace: Typeface?, open var mSecondarySelectedTabFontFace: Typeface?) : BaseFragment() {

    /**
     * Index of the selected page, with -1 meaning none yet.
     */
    protected open var mLastSelected = -1
    /**
     * RGB string parsed by ColourUtils.convertRgbToColour, used as the fallback for the tab
     * indicator colour and as the pill background tint.
     */
    open var brandColour: String? = null
    open var mApiKey: String? = null
    open var tabContainerColour: String? = null
    open var tabTextColour: String? = null
    open var inactiveTabTextColour: String? = null
    /**
     * Read in setupViews to drop the indicator and add margins, so it must be set before views are
     * set up. It also turns on pill backgrounds and picks the style key for selected text.
     */
    open var applyPillStyleToTabs = false
    /**
     * Only when true does updateTabFonts swap the tab text appearance between the secondary bold
     * and regular styles.
     */
    open var useSecondaryFont = false
    /**
     * Called once the class manager has been configured in initReaderManager, never when
     * initialisation reports false or the class manager is null.
     */
    open var mReadyListener: (() -> Unit)? = null

    protected open var mPager: ViewPager? = null
    protected open var mAdapter: PublicationPagerAdapter? = null
    protected open var mIgnoreFirstSet = false
    protected open var mPublications: ArrayList<PublicationModel>? = null
    protected open var mTabLayout: TabLayout? = null

    /**
     * No-argument form passes null for all four typefaces.
     */
    constructor() : this(null, null, null, null)

    override fun onSaveInstanceState(outState: Bundle) {
        // The key is prefixed with the runtime class name, so each subclass keeps its own saved
        // page. commit writes synchronously before the state is saved.
        ReaderPreferences.getInternalPrefs().edit().putInt(javaClass.simpleName + "lastSelectedTag", mLastSelected).commit()
        super.onSaveInstanceState(outState)
    }

    override fun onReaderManagerMissing() {
        super.onReaderManagerMissing()
        // Re-runs the readiness setup after the base handling so the popup and search classes get
        // registered.
        initReaderManager()
    }

    /**
     * The pager is built first because the tab layout links to it at the end. One try wraps every
     * step, so a failure is reported and the remaining steps, including colours, are skipped.
     */
    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            root?.let {
                mPager = root.findViewById(R.id.ps_multiGroup_pager)
                mPager?.let {
                    // Overridable hook, so subclasses can supply their own adapter before it is
                    // attached.
                    mAdapter = createAdapter()
                    mPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {}

                        override fun onPageSelected(position: Int) {
                            // Records the index for persistence and refreshes fonts so the new
                            // page's tab looks selected.
                            onViewPageSelected(position)
                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    })
                    mPager?.adapter = mAdapter
                }

                mTabLayout = root.findViewById(R.id.ps_multiGroup_tabLayout)
                mTabLayout?.let {
                    // Both select and unselect refresh every tab, so the old tab and the new one
                    // are restyled together.
                    mTabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            updateTabFonts()
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                            updateTabFonts()
                        }

                        override fun onTabReselected(tab: TabLayout.Tab?) {
                        }
                    })

                    // Pill tabs draw their own selected background, so the sliding indicator is
                    // removed. Vertical margins come from padding_medium only when the parent uses
                    // LinearLayout params, and the params are reassigned so the change takes
                    // effect.
                    if (applyPillStyleToTabs) {
                        mTabLayout?.setSelectedTabIndicator(null)
                        val tabParams = mTabLayout?.layoutParams
                        if (tabParams is LinearLayout.LayoutParams) {
                            tabParams.topMargin = resources.getDimensionPixelSize(R.dimen.padding_medium)
                            tabParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.padding_medium)
                        }
                        mTabLayout?.layoutParams = tabParams
                    }

                    // Builds one tab per adapter page and keeps tab and page selection in step.
                    mTabLayout?.setupWithViewPager(mPager)
                }
            }

            // Reader setup runs before colours, which read the styling manager from the same
            // instance.
            initReaderManager()
            applyColourScheme()
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun doOnPostResume(isFirstRun: Boolean) {
        super.doOnPostResume(isFirstRun)
        // Colours are reapplied on every post-resume, not only the first.
        applyColourScheme()
    }

    /**
     * Does nothing without a styling manager. Each colour string is used only when non-empty, and
     * the parsed value is just the fallback passed to getColor along with a style key.
     */
    protected open fun applyColourScheme() {
        try {
            val instance = ReaderManagerInstance.getInstance()
            val mStyleManager = instance.stylingManager
            mStyleManager?.let {
                if (!TextUtils.isEmpty(brandColour)) {
                    val brandInt = ColourUtils.convertRgbToColour(brandColour)
                    val indicatorColour = mStyleManager.getColor("reader_icon_primary", brandInt)
                    mTabLayout?.setSelectedTabIndicatorColor(indicatorColour)
                }

                if (!TextUtils.isEmpty(tabContainerColour)) {
                    val tabContainerInt = ColourUtils.convertRgbToColour(tabContainerColour)
                    it.applyBackgroundColor(mTabLayout, "reader_primary_dark", tabContainerInt)
                }

                setTabTextColour()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    protected open fun onViewPageSelected(position: Int) {
        try {
            // Persisted in onSaveInstanceState and restored by updateAdapter.
            mLastSelected = position
            updateTabFonts()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Needs a styling manager and a non-empty tabTextColour. Example: with tabTextColour set and
     * inactiveTabTextColour empty, both states fall back to the same parsed colour but are looked
     * up under different keys.
     */
    protected open fun setTabTextColour() {
        try {
            val stylingManager = ReaderManagerInstance.getInstance().stylingManager
            if (stylingManager != null && !TextUtils.isEmpty(tabTextColour)) {
                val textColorInt = ColourUtils.convertRgbToColour(tabTextColour)

                val colorNone = stylingManager.getColor("reader_text_primary", if (!TextUtils.isEmpty(inactiveTabTextColour)) ColourUtils.convertRgbToColour(inactiveTabTextColour) else textColorInt)
                var colorSelected = stylingManager.getColor(if (applyPillStyleToTabs) "reader_text_primary_dark" else "reader_text_primary", textColorInt)
                // A resolved value of 0 for either state leaves the current tab colours unchanged.
                if (colorSelected == 0 || colorNone == 0) {
                    return
                }

                mTabLayout?.setTabTextColors(colorNone, colorSelected)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Depth-first search that returns the first TextView in child order, or null for a null view
     * or a tree without one. Example: a tab view holding [ImageView, TextView] returns the child
     * at index 1.
     */
    protected open fun findTextView(tab: View?): TextView? {
        try {
            if (tab is ViewGroup) {
                for (index in 0 until tab.childCount) {
                    val found = findTextView(tab.getChildAt(index))
                    found?.let {
                        return found
                    }
                }
            } else {
                if (tab is TextView)
                    return tab
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return null
    }

    /**
     * If the pager is not yet set up, the list is only stored: nothing is posted, so the adapter
     * is not filled here.
     */
    fun setPublicationsList(contents: ArrayList<PublicationModel>?) {
        mPublications = contents
        updateAdapter()
    }

    protected open fun updateAdapter() {
        try {
            // Reads back the value stored in onSaveInstanceState while no tab has been selected
            // (-1, a fresh instance), so a tab picked since is kept. With nothing stored it stays -1.
            if (mLastSelected == -1) {
                mLastSelected = ReaderPreferences.getInternalPrefs().getInt(javaClass.simpleName + "lastSelectedTag", mLastSelected)
            }

            // Deferred to the pager's message queue so the adapter is refreshed before the page is
            // selected, letting the restored index exist. Example: mLastSelected 2 with three
            // publications shows the third page and selects its tab.
            mPager?.post {
                mAdapter?.contents=(mPublications)
                mAdapter?.notifyDataSetChanged()
                if (mLastSelected > -1) {
                    mPager?.currentItem = mLastSelected
                    mTabLayout?.getTabAt(mLastSelected)?.select()
                }

                updateTabFonts()
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Each tab gets the result of its own createTabBackground call. A null result, when pill style
     * is off, keeps the existing background.
     */
    protected open fun updateTabFonts() {
        try {
            mTabLayout?.let {
                for (index in 0 until it.tabCount) {
                    val tab = it.getTabAt(index)
                    createTabBackground()?.let {
                        tab?.view?.background = it
                    }
                    val textView = findTextView(tab?.view)
                    textView?.let {
                        if (tab?.isSelected == true) {
                            if (useSecondaryFont) {
                                textView.setTextAppearance(textView.context, R.style.EditionTabBoldThemeSecondary)
                            }
                        } else {
                            if (useSecondaryFont) {
                                textView.setTextAppearance(textView.context, R.style.EditionTabThemeSecondary)
                            }
                        }
                    }
                }
            }
            // Text colours are reapplied after the appearance changes.
            setTabTextColour()
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Only pill style yields a drawable. It tints the selected-state layer of
     * ps_tab_button_default with the styling manager's reader_icon_primary, falling back to
     * brandColour. It returns null when the style is off or on error.
     */
    protected open fun createTabBackground(): Drawable? {
        try {
            if (applyPillStyleToTabs) {
                val background = ResourcesCompat.getDrawable(resources, R.drawable.ps_tab_button_default, null)
                var bgColour = ColourUtils.convertRgbToColour(brandColour)
                ReaderManagerInstance.getInstance().stylingManager?.let {
                    bgColour = it.getColor("reader_icon_primary", bgColour)
                }
                if (background is StateListDrawable) {
                    // API 29 and later expose these lookups as public methods.
                    val drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        background.getStateDrawable(background.findStateDrawableIndex(intArrayOf(android.R.attr.state_selected)))
                    } else {
                        // Below API 29 these StateListDrawable methods are only reachable via reflection
                        val getStateDrawableIndex =
                                StateListDrawable::class.java.getMethod(
                                        "getStateDrawableIndex", IntArray::class.java
                                )
                        val getStateDrawable = StateListDrawable::class.java.getMethod(
                                "getStateDrawable", Int::class.java
                        )
                        val index = getStateDrawableIndex.invoke(
                                background,
                                intArrayOf(android.R.attr.state_selected)) as Int
                        val drawable = getStateDrawable.invoke(
                                background, index
                        ) as Drawable
                        drawable
                    }
                    // mutate keeps the tint off other drawables loaded from the same resource.
                    // SRC_ATOP keeps the layer's shape and alpha but replaces its colour.
                    drawable?.mutate()?.colorFilter = PorterDuffColorFilter(bgColour, PorterDuff.Mode.SRC_ATOP)
                }
                return background
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return null
    }

    /**
     * If the shared instance is already initialised, the ready callback runs at once. Otherwise it
     * starts initialisation with mApiKey and runs the callback with the reported result.
     */
    protected open fun initReaderManager() {
        try {
            val mReaderManagerReady = fun(ready: Boolean) {
                if (ready) {
                    try {
                        val classManager = ReaderManagerInstance.getInstance()?.classManager
                        classManager?.let {
                            // The popup and search activity classes are registered before
                            // mReadyListener fires, so the listener sees them set.
                            it.setSavedPopupsClass(PSPopupContainerActivity::class.java)
                            it.setPopupActivityClass(PSPopupContainerActivity::class.java)
                            it.setPopupsClass(PSPopupReader::class.java)

                            it.setSearchClass(PSSearchActivity::class.java)
                            mReadyListener?.invoke()
                        }
                    } catch (e: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
                    }
                }
            }
            if (ReaderManagerInstance.getInstance() != null && ReaderManagerInstance.getInstance()?.isInitialized == true) {
                mReaderManagerReady(true)
            } else {
                ReaderManagerInstance.init(NewsstandReaderManager(activity?.application), mApiKey) { initialized ->
                    mReaderManagerReady(initialized)
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    protected open fun createAdapter(): PublicationPagerAdapter {
        // childFragmentManager makes each page a nested fragment of this one.
        return PublicationPagerAdapter(childFragmentManager)
    }

    override fun getLayout(): Int {
        // Its views must use the ps_multiGroup_pager and ps_multiGroup_tabLayout ids, otherwise
        // setupViews skips that part.
        return R.layout.ps_fragment_multipublication
    }
}

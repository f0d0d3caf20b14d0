/*
 * Wraps an app bar holding up to three TabLayouts, looked up by id on every access, and gives the
 * host one API for the section tabs and the trending bar. Section-tab calls forward to tab_layout;
 * when it is absent they do nothing or return 0 or -1. The trending bar keeps a single listener of
 * its own in trendingListener. addOnTrendingTabSelectedListener replaces it and clearTrendingBar
 * removes it, so repeated calls don't stack listeners. Titles are added through addTab, which
 * builds MainTabLayout's styled tabs when the bar is one.
 */
package com.evrerel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.selrator.maincontroller.R as McR

/**
 * The main app bar: the section tabs (tab_layout) and the trending bar (trending_bar_title with
 * one title tab, trending_bar with one tab per story, inside trending_bar_container).
 */
class AppBarLayoutWithTabs @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppBarLayout(context, attrs) {

    /**
     * Each getter looks the view up anew, so a layout without the id gives null, and every caller
     * treats null as a no-op.
     */
    private val tabLayout: TabLayout? get() = findViewById(McR.id.tab_layout)
    private val trendingBar: TabLayout? get() = findViewById(McR.id.trending_bar)
    private val trendingBarTitle: TabLayout? get() = findViewById(McR.id.trending_bar_title)
    /**
     * Visibility falls back to the trending bar itself when the layout has no container.
     */
    private val trendingBarContainer: View?
        get() = findViewById(McR.id.trending_bar_container) ?: trendingBar

    private var trendingListener: TabLayout.OnTabSelectedListener? = null

    val tabCount: Int get() = tabLayout?.tabCount ?: 0

    /**
     * -1 when there is no tab layout.
     */
    val selectedTabPosition: Int get() = tabLayout?.selectedTabPosition ?: -1

    fun getTabAt(index: Int): TabLayout.Tab? = tabLayout?.getTabAt(index)

    fun addOnTabSelectedListener(listener: TabLayout.OnTabSelectedListener) {
        tabLayout?.addOnTabSelectedListener(listener)
    }

    fun removeOnTabSelectedListener(listener: TabLayout.OnTabSelectedListener) {
        tabLayout?.removeOnTabSelectedListener(listener)
    }

    /**
     * Replaces the section tabs with one per title, none selected: the host then selects the
     * active one, and that selection reaches its listeners.
     */
    fun setTabs(titles: Collection<String>) {
        val tabs = tabLayout ?: return
        tabs.removeAllTabs()
        for (title in titles) {
            // Passing false overrides addTab's default, which would otherwise select the first tab
            // as it is added.
            addTab(tabs, title, false)
        }
    }

    fun setTabScrollPosition(position: Int, positionOffset: Float, updateSelectedText: Boolean) {
        tabLayout?.setScrollPosition(position, positionOffset, updateSelectedText)
    }

    fun showTabLayout() {
        tabLayout?.visibility = View.VISIBLE
    }

    fun hideTabLayout() {
        tabLayout?.visibility = View.GONE
    }

    fun setTrendingTitleTab(titles: List<String>, selectedIndex: Int) {
        val bar = trendingBarTitle ?: return
        bar.removeAllTabs()
        for (title in titles) {
            addTab(bar, title)
        }
        // An out-of-range index, such as -1 or one past the end, leaves the selection that
        // addTab's default gave the first tab.
        if (selectedIndex in 0 until bar.tabCount) {
            bar.getTabAt(selectedIndex)?.select()
        }
    }

    fun setTrendingTabs(titles: List<String>) {
        val bar = trendingBar ?: return
        bar.removeAllTabs()
        for (title in titles) {
            addTab(bar, title)
        }
    }

    /**
     * A tap on the trending story at index i opens urls[i]; a tap on a selected story opens it
     * again.
     */
    fun addOnTrendingTabSelectedListener(urls: List<String>, onTrendingTabClick: (String) -> Unit) {
        val bar = trendingBar ?: return
        // Removing the previous listener first keeps a single trending listener, so a tap opens
        // one URL rather than one per earlier call.
        trendingListener?.let { bar.removeOnTabSelectedListener(it) }
        val listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = open(tab)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) = open(tab)

            private fun open(tab: TabLayout.Tab) {
                // Positions past the end of urls are ignored. For example, with four tabs and
                // three urls, the fourth tab opens nothing.
                urls.getOrNull(tab.position)?.let(onTrendingTabClick)
            }
        }
        trendingListener = listener
        bar.addOnTabSelectedListener(listener)
    }

    fun clearTrendingBar() {
        trendingBar?.let { bar ->
            trendingListener?.let { bar.removeOnTabSelectedListener(it) }
            // The listener is removed before the tabs, so clearing them raises no open through it.
            bar.removeAllTabs()
        }
        // Reset outside the let, so the stored listener is forgotten even when the bar is absent.
        trendingListener = null
        trendingBarTitle?.removeAllTabs()
    }

    fun showTrendingBar() {
        trendingBarContainer?.visibility = View.VISIBLE
        trendingBarTitle?.visibility = View.VISIBLE
    }

    fun hideTrendingBar() {
        trendingBarContainer?.visibility = View.GONE
        trendingBarTitle?.visibility = View.GONE
    }

    /**
     * The default selects a tab only when the bar is empty, so the first title added becomes
     * selected unless the caller passes false.
     */
    private fun addTab(tabs: TabLayout, title: String, selected: Boolean = tabs.tabCount == 0) {
        if (tabs is MainTabLayout) {
            tabs.addTextTab(title, selected)
        } else {
            tabs.addTab(tabs.newTab().setText(title), selected)
        }
    }
}

/*
 * Builds a bar of tabs inside a LinearLayout. addTab inflates each tab's own layout, gives its
 * icon a two-layer drawable (icon plus count badge) and binds text, badge and tint. Views are
 * matched to Tab objects by position, so child i is expected to show tabs[i]. Setting activeTabId
 * re-tints the tabs and notifies onTabSelectedListener, while a click only reports to
 * tabClickListener and leaves the selection to the caller. The active id survives view state
 * saving and is restored without notifying.
 */
package com.selrator

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.selrator.maincontroller.R
import com.selrator.views.BadgeDrawable
import com.evrerel.text.WpTextAppearanceSpan

class NavigationPanelView : LinearLayout {

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
    }

    interface TabClickListener {
        fun onTabClicked(tab: Tab)
    }

    /**
     * Describes one tab. imageResId is read once when the tab is set up; text, style and tint
     * resources are read again on every bind. A defaultTintColorResId of 0 means no tint is
     * applied when the tab is bound as inactive.
     */
    class Tab(
        val tabId: Int,
        var text: String?,
        @DrawableRes var imageResId: Int,
        @LayoutRes var layoutResId: Int,
        @StyleRes var textStyleResId: Int,
        @ColorRes var activeTintColorResId: Int,
        @ColorRes var defaultTintColorResId: Int = 0,
        var isSelectable: Boolean = true
    ) {
        var count: Int = -1 // <-- number shown by the badge drawn over the tab image.
    }

    /**
     * Carries only the active tab id, written after the superclass state and read back in the same
     * order.
     */
    class SavedState : View.BaseSavedState {

        val activeTabId: Int

        constructor(activeTab: Int, superState: Parcelable?) : super(superState) {
            activeTabId = activeTab
        }

        private constructor(parcel: Parcel) : super(parcel) {
            activeTabId = parcel.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(activeTabId)
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that the Parcelable
         * machinery looks up when recreating the state.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(source: Parcel): SavedState = SavedState(source)

            override fun newArray(size: Int): Array<SavedState?> = kotlin.arrayOfNulls(size)
        }
    }

    val tabs: MutableList<Tab> = ArrayList()

    var onTabSelectedListener: OnTabSelectedListener? = null

    var tabClickListener: TabClickListener? = null

    /**
     * Assigning notifies the listener whenever the id matches a tab, even if that tab is already
     * active or not selectable. Only selectable tabs change the visuals, and -1 means nothing has
     * been chosen yet.
     */
    var activeTabId: Int
        get() = activeTabIdValue
        set(value) {
            activeTabIdValue = value
            onTabChanged(activeTabId, true)
        }

    private var activeTabIdValue = -1

    /**
     * Maps the clicked child back to its Tab by its position among the children; a view no longer
     * in the panel yields no callback.
     */
    private val tabClickListenerInternal = OnClickListener { view ->
        val index = (0 until childCount).firstOrNull { getChildAt(it) === view }
        val tab = index?.let { tabs[it] }

        if (tab != null) {
            tabClickListener?.onTabClicked(tab)
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Mutates first so the filter does not spread to other drawables sharing the same resource
     * state. SRC_IN paints the icon's shape in one solid color.
     */
    private fun tint(drawable: Drawable?, @ColorInt color: Int) {
        drawable?.mutate()
        val wrapped = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        drawable?.colorFilter = wrapped
    }

    /**
     * Appends to tabs and inflates the layout as the last child, so the tab's list index matches
     * its child index. It then binds the tab as inactive, which applies the default tint if one is
     * set.
     */
    fun addTab(tab: Tab) {
        tabs.add(tab)

        inflate(context, tab.layoutResId, this)
        // Searches the whole panel, so it throws only when no ImageView or TextView with these ids
        // is found anywhere in it.
        assertTabViewIds()

        val tabView = getChildAt(childCount - 1)
        tabView.setOnClickListener(tabClickListenerInternal)
        setupTab(tabView, tab)

        bindTab(tabView, tab, false)
    }

    private fun assertTabViewIds() {
        val iconView = findViewById<View>(R.id.mc_tab_icon)
        val textView = findViewById<View>(R.id.mc_tab_text)
        if (iconView == null || iconView !is ImageView)
            throw IllegalStateException("NavigationPanelView.Tab layout must have ImageView for tabs with id=\"@id/tab_icon\"")
        if (textView == null || textView !is TextView)
            throw IllegalStateException("NavigationPanelView.Tab layout must have TextView for tabs with id=\"@id/tab_text\"")
    }


    /**
     * Unknown ids are ignored. The bind passes no active flag, so only text, description and badge
     * refresh and the current tint is kept.
     */
    fun setBadge(count: Int, tabId: Int) {
        tabs.find { it.tabId == tabId }?.let { foundTab ->
            foundTab.count = count
            val index = tabs.indexOf(foundTab)
            bindTab(getChildAt(index), foundTab)
        }
    }

    /**
     * For a selectable tab, rebinds every child and marks only the matching position active. For
     * example, with tab ids 5, 7 and 9 and tabId 7, the index is 1, so child 1 gets the active
     * tint and children 0 and 2 the default one. An unknown or non-selectable id leaves the
     * visuals untouched.
     */
    private fun onTabChanged(tabId: Int, notify: Boolean = false) {
        val tab = tabs.find { it.tabId == tabId }
        val index = tabs.indexOf(tab)

        // Update tab selection
        if (tab != null && tab.isSelectable) {
            (0 until childCount).forEach {
                val tabView = getChildAt(it)
                bindTab(tabView, tabs[it], it == index)
            }
        }

        if (notify && tab != null) {
            onTabSelectedListener?.onTabSelected(tab)
        }
    }

    /**
     * Returns -1, not null, when no tab has the id.
     */
    fun indexOf(tabId: Int): Int? {
        return tabs.indexOfFirst { it.tabId == tabId }
    }

    /**
     * Layer ids 0 (icon) and 1 (badge) are how bindTab finds the layers later, so both places must
     * use the same ids. The badge's starting count of 1 is replaced by tab.count as soon as the
     * tab is bound.
     */
    private fun setupTab(tabView: View, tab: Tab) {

        val textView = tabView.findViewById<TextView>(R.id.mc_tab_text)
        setText(tab, textView)

        val imageView = tabView.findViewById<ImageView>(R.id.mc_tab_icon)
        val icon = ContextCompat.getDrawable(context, tab.imageResId)
        val badge = BadgeDrawable(context).apply { setCount(1) }
        val layers = arrayOf<Drawable?>(icon, badge)
        val layerDrawable = LayerDrawable(layers).apply {
            setId(0, 0)
            setId(1, 1)
        }

        imageView.setImageDrawable(layerDrawable)
    }

    /**
     * Spans the tab's text style over the whole label; a null or empty label clears the TextView.
     */
    private fun setText(tab: Tab, textView: TextView) {
        val text = if (!tab.text.isNullOrEmpty()) {
            SpannableStringBuilder(tab.text).apply {
                setSpan(
                    WpTextAppearanceSpan(context, tab.textStyleResId),
                    0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            null
        }
        textView.text = text
    }

    /**
     * With active null, only text, description and badge are refreshed. True applies the active
     * icon tint and the selected text color. False applies the default tint and the deselected
     * color only when defaultTintColorResId is non-zero. The icon must still hold the
     * LayerDrawable from setupTab, or the cast throws.
     */
    private fun bindTab(tabView: View, tab: Tab, active: Boolean? = null) {
        val textView = tabView.findViewById<TextView>(R.id.mc_tab_text)
        val imageView = tabView.findViewById<ImageView>(R.id.mc_tab_icon)

        setText(tab, textView)

        tabView.contentDescription = tab.text

        val layerDrawable: LayerDrawable = imageView.drawable as LayerDrawable
        val icon: Drawable? = layerDrawable.findDrawableByLayerId(0)
        val badge: Drawable? = layerDrawable.findDrawableByLayerId(1)
        (badge as BadgeDrawable).setCount(tab.count)

        if (active != null) {
            if (active) {
                val tintColor = ContextCompat.getColor(context, tab.activeTintColorResId)
                tint(icon, tintColor)
                textView.setTextColor(
                    ContextCompat.getColor(
                        context, com.lorvalor.android.sections.R.color.bottom_nav_selected_text_color
                    )
                )
            } else if (tab.defaultTintColorResId != 0) {
                val tintColor = ContextCompat.getColor(context, tab.defaultTintColorResId)
                tint(icon, tintColor)
                textView.setTextColor(
                    ContextCompat.getColor(
                        context, com.lorvalor.android.sections.R.color.bottom_nav_deselected_text_color
                    )
                )
            }
            imageView.setImageDrawable(layerDrawable)
        }
    }

    override fun onSaveInstanceState(): SavedState {
        return SavedState(activeTabIdValue, super.onSaveInstanceState())
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            return
        }

        super.onRestoreInstanceState(state.superState)

        // Writes the backing field directly instead of using the setter, so the selection is
        // redrawn without firing onTabSelectedListener. State that is not a SavedState is ignored,
        // including its superclass part.
        activeTabIdValue = state.activeTabId
        onTabChanged(activeTabIdValue, false)
    }
}

/*
 * A TabLayout that styles each tab's custom title TextView by selection. A listener registered in
 * init restyles a tab whenever it is selected or unselected, and addTextTab styles each new tab
 * once it has been added. style ignores tabs whose custom view is not a TextView.
 */
package com.evrerel.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.google.android.material.tabs.TabLayout

/**
 * TabLayout whose tab titles use the text_appearance style, and selected_text_appearance while
 * selected. tab_view_layout, when set, is the layout of a tab's title (a TextView).
 */
open class MainTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TabLayout(context, attrs) {

    private val textAppearance: Int
    private val selectedTextAppearance: Int
    private val tabViewLayout: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MainTabLayout)
        textAppearance = a.getResourceId(R.styleable.MainTabLayout_text_appearance, 0)
        // With no selected appearance, the normal one is reused, so selection doesn't change the
        // title's style.
        selectedTextAppearance = a.getResourceId(R.styleable.MainTabLayout_selected_text_appearance, textAppearance)
        tabViewLayout = a.getResourceId(R.styleable.MainTabLayout_tab_view_layout, 0)
        a.recycle()
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) = style(tab, true)
            override fun onTabUnselected(tab: Tab) = style(tab, false)
            override fun onTabReselected(tab: Tab) {}
        })
    }

    /**
     * Adds a tab titled [text], with the styled title view.
     */
    fun addTextTab(text: CharSequence?, selected: Boolean = false) {
        val tab = newTab().setText(text)
        val title = if (tabViewLayout != 0) {
            LayoutInflater.from(context).inflate(tabViewLayout, this, false) as TextView
        } else {
            TextView(context)
        }
        // text1 is the id TabLayout looks for in a custom view to place the tab's text.
        title.id = android.R.id.text1
        tab.customView = title
        addTab(tab, selected)
        // Styling after addTab covers an unselected new tab, which raises no listener event.
        style(tab, tab.isSelected)
    }

    private fun style(tab: Tab, selected: Boolean) {
        val title = tab.customView as? TextView ?: return
        // The title shows the tab's text, copied in before the appearance is applied.
        title.text = tab.text
        val appearance = if (selected) selectedTextAppearance else textAppearance
        // 0 means no appearance attribute was set, so the title keeps its current style.
        if (appearance != 0) {
            TextViewCompat.setTextAppearance(title, appearance)
        }
    }
}

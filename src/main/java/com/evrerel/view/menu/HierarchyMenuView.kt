/*
 * The sections menu is a vertical RecyclerView that reads its row layout ids and two category
 * titles from its attributes and passes them into a MenuAdapter it creates and keeps. setItems and
 * setSectionClickListener only forward to that adapter, so nothing about the rows is held in this
 * class.
 */
package com.evrerel.view.menu

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.view.R

/**
 * The sections menu: a list of recent sections and of the section tree, whose row layouts and
 * labels come from the HierarchyMenuView attributes.
 */
class HierarchyMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    private val menuAdapter: MenuAdapter

    init {
        // Each layout attribute falls back to a built-in layout, and each title falls back to a
        // string resource when it is not set.
        val a = context.obtainStyledAttributes(attrs, R.styleable.HierarchyMenuView, defStyle, 0)
        menuAdapter = MenuAdapter(
            context,
            a.getResourceId(R.styleable.HierarchyMenuView_header_layout_id, R.layout.hierarchy_menu_header),
            a.getResourceId(R.styleable.HierarchyMenuView_category_layout_id, R.layout.hierarchy_menu_category_header),
            a.getResourceId(R.styleable.HierarchyMenuView_collapse_layout_id, R.layout.hierarchy_menu_collapse_item),
            a.getResourceId(R.styleable.HierarchyMenuView_expand_layout_id, R.layout.hierarchy_menu_expand_item),
            a.getResourceId(R.styleable.HierarchyMenuView_item_layout_id, R.layout.hierarchy_menu_item),
            R.layout.footer_item,
            a.getString(R.styleable.HierarchyMenuView_recent_category_title) ?: context.getString(R.string.hierarchy_recent),
            a.getString(R.styleable.HierarchyMenuView_main_category_title) ?: context.getString(R.string.hierarchy_sections)
        )
        // Released only after every value has been read, because a recycled TypedArray cannot be
        // used.
        a.recycle()
        // Set here so the menu works without a layout manager given in XML.
        layoutManager = LinearLayoutManager(context)
        adapter = menuAdapter
    }

    fun setSectionClickListener(listener: SectionClickListener) {
        menuAdapter.setSectionClickListener(listener)
    }

    fun setItems(items: List<MenuItem>, recentItems: List<MenuItem>) {
        // items feeds the section tree and recentItems the recent list.
        menuAdapter.setItems(items, recentItems)
    }

}

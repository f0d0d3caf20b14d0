/*
 * Drives a RecyclerView menu from one flat, mutable list of MenuItem rows. Each row's exact class
 * maps to a view type and an inflated layout. Call setItems first: it loads the section rows,
 * appends a footer, and passes the recent entries to setRecentItems. setRecentItems keeps a block
 * at the front made of the recent label, the recent rows and the sections label, and
 * recentItemsCount gives its size. addRecent and the two title setters edit that block in place,
 * while header, collapse and expand holders splice child rows into the same list on click and
 * refresh the whole adapter.
 */
package com.evrerel.view.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.view.R

/**
 * Each layout id is inflated for one view type, and the two titles label the recent block.
 */
class MenuAdapter(context: Context, private val headerLayoutId: Int,
    private val categoryLayoutId: Int, private val collapseLayoutId: Int, private val expandLayoutId: Int,
    private val itemLayoutId: Int, private val footerLayoutId: Int, recentTitle: CharSequence,
    sectionsTitle: CharSequence): RecyclerView.Adapter<MenuAdapter.BaseMenuHolder>() {

    companion object {
        // Types
        private const val TYPE_REGULAR = 0
        private const val TYPE_HEADER = 1
        private const val TYPE_COLLAPSE = 2
        private const val TYPE_EXPAND = 3
        private const val TYPE_CATEGORY = 4
        private const val TYPE_FOOTER = 5

        /**
         * Keyed by exact runtime class, so getItemViewType throws for any class not listed,
         * including subclasses of these.
         */
        private val TypesMap = mapOf<Class<out MenuItem>, Int>(
            Pair(RegularItem::class.java, TYPE_REGULAR),
            Pair(HeaderItem::class.java, TYPE_HEADER),
            Pair(CollapseItem::class.java, TYPE_COLLAPSE),
            Pair(ExpandItem::class.java, TYPE_EXPAND),
            Pair(CategoryItem::class.java, TYPE_CATEGORY),
            Pair(FooterItem::class.java, TYPE_FOOTER)
        )
    }

    private val density: Float = context.resources.displayMetrics.density
    /**
     * Rows are in display order. With n > 0 recent rows, index 0 is the recent label, 1..n are the
     * recent rows and n + 1 is the sections label.
     */
    private val items: ArrayList<MenuItem> = ArrayList()
    /**
     * Counts only the recent rows, not the labels. Zero means the labels are absent too.
     */
    private var recentItemsCount = 0
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var sectionClickListener: SectionClickListener? = null

    /**
     * Rewrites index 0 only while the recent block exists. Otherwise the title is stored for the
     * next rebuild.
     */
    var recentTitle: CharSequence = recentTitle
        set(value) {
            field = value
            if (recentItemsCount > 0) {
                items[0] = CategoryItem(value)
                notifyDataSetChanged()
            }
        }
    /**
     * The sections label follows the recent rows, so with 3 recent rows it is replaced at index 4.
     */
    var sectionsTitle: CharSequence = sectionsTitle
        set(value) {
            field = value
            if (recentItemsCount > 0) {
                items[recentItemsCount + 1] = CategoryItem(value)
                notifyDataSetChanged()
            }
        }

    inner class MenuItemHolder(itemView: View) : BaseMenuHolder(itemView) {
        private val nameTextView: TextView?
        private val dividerView: View?

        init {
            nameTextView = itemView.findViewById(R.id.menu_item_name)
            dividerView = itemView.findViewById(R.id.section_divider)
        }

        override fun bind(menuItem: MenuItem, position: Int) {
            nameTextView?.text = menuItem.name

            // Only a RegularItem marked last shows the divider. Hiding it otherwise also resets a
            // recycled view.
            if (menuItem is RegularItem && menuItem.isLastItem) {
                dividerView?.visibility = View.VISIBLE
            }
            else {
                dividerView?.visibility = View.GONE
            }

            itemView.setOnClickListener {
                // adapterPosition is read at tap time, so it reflects rows inserted or removed
                // since this bind.
                sectionClickListener?.onSectionClick(menuItem, adapterPosition)
            }
        }
    }

    inner class MenuHeaderHolder(itemView: View) : BaseMenuHolder(itemView) {
        private val nameTextView: TextView?
        private val expandCollapseClickableView: View
        private val dividerView: View?

        init {
            nameTextView = itemView.findViewById(R.id.menu_item_name)
            expandCollapseClickableView = itemView.findViewById(R.id.collapse_expand_clicakble)
            dividerView = itemView.findViewById(R.id.section_divider)
        }

        override fun bind(menuItem: MenuItem, position: Int) {
            nameTextView?.text = menuItem.name
            val headerItem = menuItem as HeaderItem
            val arrowImageView = itemView.findViewById<ImageView>(R.id.collapse_expand_arrow)
            if (headerItem.expanded) {
                arrowImageView.setImageResource(R.drawable.icon_uparrow)
            } else {
                arrowImageView.setImageResource(R.drawable.icon_downarrow)
            }

            // The toggle area shows only when the header has children. When it is hidden, the
            // click handler treats every tap as a section tap.
            if (headerItem.items.isNotEmpty()) {
                expandCollapseClickableView.visibility = View.VISIBLE
            }
            else {
                expandCollapseClickableView.visibility = View.GONE
            }

            if (headerItem.hasChildren) {
                dividerView?.visibility = View.GONE
            }
            else {
                dividerView?.visibility = View.VISIBLE
            }

            // Remember where the touch happened to tell the expand/collapse area from the section name
            var lastX = 0
            // Returning the view's own onTouchEvent result keeps normal click handling, so the
            // click listener still fires after x is recorded.
            itemView.setOnTouchListener { v, event ->
                lastX = event.x.toInt()
                v?.onTouchEvent(event) ?: true
            }

            itemView.setOnClickListener {
                // A tap left of the toggle area's left position counts as a tap on the name.
                if (expandCollapseClickableView.visibility == View.GONE ||
                    lastX < expandCollapseClickableView.left) {
                    sectionClickListener?.onSectionClick(menuItem, adapterPosition)
                }
                else if (headerItem.expanded) {
                    // Walks backward from the last child row. With the header at 5,
                    // expandedItemsCount 0 and 3 children, it checks 8, 7 and 6. A child that does
                    // not match keeps the index where it is.
                    var index = adapterPosition + headerItem.expandedItemsCount + headerItem.items.size
                    var menuItemsIndex = headerItem.items.size - 1
                    while (index >= 0 && menuItemsIndex >= 0) {
                        if (headerItem.items[menuItemsIndex] == items[index]) {
                            items.removeAt(index)
                            index--
                        }
                        menuItemsIndex--
                    }
                    notifyDataSetChanged()
                    // Flipped after notifyDataSetChanged, which only schedules the rebind, so the
                    // rebound header shows the new arrow.
                    headerItem.expanded = false
                }
                else {
                    // With the header at 5 and expandedItemsCount 0, three children land at 6, 7
                    // and 8, the range the collapse walk scans.
                    val headerMenuItemIndex = adapterPosition + headerItem.expandedItemsCount + 1
                    var menuItemsIndex = 0
                    for (item in headerItem.items) {
                        items.add(menuItemsIndex + headerMenuItemIndex, item)
                        menuItemsIndex++
                    }
                    notifyDataSetChanged()
                    headerItem.expanded = true
                }
            }
        }
    }

    /**
     * Swaps itself for an expand row and removes the children found directly above it.
     */
    inner class CollapseMenuItemHolder(itemView: View) : BaseMenuHolder(itemView) {
        override fun bind(menuItem: MenuItem, position: Int) {
            val collapseItem = menuItem as CollapseItem
            itemView.setOnClickListener {
                // adapterPosition stays the same until the next layout, so one index serves the
                // removal, the replacement and the walk.
                items.removeAt(adapterPosition)
                items.add(adapterPosition, ExpandItem(collapseItem.items))
                var index = adapterPosition - 1
                var menuItemsIndex = collapseItem.items.size - 1
                while (index >= 0 && menuItemsIndex >= 0) {
                    if (collapseItem.items[menuItemsIndex] == items[index]) {
                        items.removeAt(index)
                        index--
                    }
                    menuItemsIndex--
                }
                notifyDataSetChanged()
            }
        }
    }

    inner class ExpandMenuItemHolder(itemView: View) : BaseMenuHolder(itemView) {
        override fun bind(menuItem: MenuItem, position: Int) {
            val expandItem = menuItem as ExpandItem
            if (expandItem.items.isNotEmpty()) {
                itemView.setOnClickListener {
                    items.removeAt(adapterPosition)
                    items.add(adapterPosition, CollapseItem(expandItem.items))
                    var menuItemsIndex = 0
                    for (item in expandItem.items) {
                        // Each insert pushes the new collapse row down. An expand row at 10 with 2
                        // children gives children at 10 and 11 and the collapse row at 12.
                        items.add(menuItemsIndex + adapterPosition, item)
                        menuItemsIndex++
                    }
                    notifyDataSetChanged()
                }
            } else {
                // Holders are recycled, so an empty row clears any listener left over from an
                // earlier bind.
                itemView.setOnClickListener(null)
            }
        }
    }

    inner class MenuCategoryHeaderHolder(itemView: View) : BaseMenuHolder(itemView) {
        private val nameTextView: TextView?

        init {
            nameTextView = itemView.findViewById(R.id.menu_item_name)
        }

        override fun bind(menuItem: MenuItem, position: Int) {
            nameTextView?.text = menuItem.name
        }
    }

    /**
     * Binds nothing. The footer uses it directly.
     */
    open inner class BaseMenuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(menuItem: MenuItem, position: Int) {
            // NOP
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, itemViewType: Int): BaseMenuHolder {
        val viewHolder = when (itemViewType) {
            TYPE_HEADER -> {
                val view = inflater.inflate(headerLayoutId, viewGroup, false)
                MenuHeaderHolder(view)
            }
            TYPE_CATEGORY -> {
                val view = inflater.inflate(categoryLayoutId, viewGroup, false)
                MenuCategoryHeaderHolder(view)
            }
            TYPE_COLLAPSE -> {
                val view = inflater.inflate(collapseLayoutId, viewGroup, false)
                CollapseMenuItemHolder(view)
            }
            TYPE_EXPAND -> {
                val view = inflater.inflate(expandLayoutId, viewGroup, false)
                ExpandMenuItemHolder(view)
            }
            TYPE_REGULAR -> {
                val view = inflater.inflate(itemLayoutId, viewGroup, false)
                MenuItemHolder(view)
            }
            TYPE_FOOTER -> {
                val view = inflater.inflate(footerLayoutId, viewGroup, false)
                BaseMenuHolder(view)
            }
            else -> throw IllegalStateException("Unsupported item")
        }

        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: BaseMenuHolder, position: Int) {
        viewHolder.bind(items[position], position)
    }

    override fun getItemViewType(position: Int): Int {
        val type = TypesMap[items[position].javaClass]
        if (type == null) {
            throw IllegalStateException("Unsupported item type ${items[position].javaClass}")
        }

        return type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Ids come from hashCode, so two distinct rows can share an id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].hashCode().toLong()
    }

    fun setItems(items: List<MenuItem>, recentItems: List<MenuItem>) {
        this.items.clear()
        this.items.addAll(items)

        // The footer stays last because recent rows are only inserted near the front.
        this.items.add(FooterItem())

        // Reset first, because the list was just cleared and setRecentItems must not strip labels
        // and rows from it.
        recentItemsCount = 0

        setRecentItems(recentItems)
        notifyDataSetChanged()
    }

    fun setRecentItems(recentItems: List<MenuItem>) {
        var refreshData = false
        // A non-zero count means the list starts with the recent label, n rows and the sections
        // label.
        if (recentItemsCount > 0) {
            // Remove previous recent items and the two category labels
            repeat(recentItemsCount + 2) {
                items.removeAt(0)
            }
            refreshData = true
        }

        if (!recentItems.isEmpty()) {
            // Each copy is inserted at 0, so the order reverses: A, B, C become C, B, A.
            for (recentItem in recentItems) {
                items.add(0, RegularItem(recentItem.id, recentItem.name))
            }

            items.add(0, CategoryItem(recentTitle))
            // With the label at 0 and n rows at 1..n, index n + 1 closes the block.
            items.add(recentItems.size + 1, CategoryItem(sectionsTitle))

            refreshData = true
        }

        recentItemsCount = recentItems.size
        if (refreshData) {
            notifyDataSetChanged()
        }
    }

    fun setSectionClickListener(sectionClickListener: SectionClickListener) {
        this.sectionClickListener = sectionClickListener
    }

    fun addRecent(article: MenuItem) {
        val recentItemIndex = findRecentItem(article)
        // A match is always at least 1. At 1 it is already first, so nothing moves.
        if (recentItemIndex > 0) {
            // Article is already present in the recent section, reorder the list and exit
            if (recentItemIndex > 1) {
                val item = items.removeAt(recentItemIndex)
                items.add(1, item)
                notifyItemMoved(recentItemIndex, 1)
            }
            return
        }

        // Adding the sections label and then the recent label at 0 leaves them at 0 and 1, so the
        // new row lands between them.
        if (recentItemsCount == 0) {
            // Add Recent and Sections categories
            items.add(0, CategoryItem(sectionsTitle))
            items.add(0, CategoryItem(recentTitle))
        }

        // Add the recent article at the beginning of the list after the labels
        items.add(1, RegularItem(article.id, article.name))
        // A full refresh follows, since the labels may have been added as well as the row.
        recentItemsCount++

        notifyDataSetChanged()
    }

    // Search for recent item starting on index 1, 0 is the "recent" label, the recent items start at 1
    private fun findRecentItem(article: MenuItem): Int {
        // Without recent rows there are no labels, so index 1 would be a section row.
        if (recentItemsCount < 1) {
            return -1
        }

        // Inclusive range over the n recent rows, each compared with ==.
        for (i in 1..recentItemsCount) {
            if (items[i] == article) {
                return i
            }
        }

        return -1
    }
}

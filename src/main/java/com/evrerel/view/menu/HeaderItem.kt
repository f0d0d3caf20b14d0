package com.evrerel.view.menu

/**
 * A top-level section row. [items] are its sub-sections, shown below it while [expanded];
 * [expandedItemsCount] rows of its sub-sections are always shown inline after it.
 */
class HeaderItem(id: String, name: CharSequence, val expandedItemsCount: Int, val items: List<MenuItem>) :
    MenuItem(id, name) {

    var expanded = false

    val hasChildren: Boolean
        get() = items.isNotEmpty()
}

/*
 * Receives the tapped row's item and its position at the moment of the tap.
 */
package com.evrerel.view.menu

interface SectionClickListener {
    fun onSectionClick(item: MenuItem, position: Int)
}

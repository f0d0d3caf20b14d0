/*
 * Plain menu row whose isLastItem flag makes the adapter show its divider.
 */
package com.evrerel.view.menu

class RegularItem(id: String, name: CharSequence) : MenuItem(id, name) {
    var isLastItem = false
}

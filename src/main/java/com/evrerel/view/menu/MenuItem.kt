/*
 * Base of every menu row, each holding a string id and a display name.
 */
package com.evrerel.view.menu

sealed class MenuItem(val id: String, val name: CharSequence) {
}

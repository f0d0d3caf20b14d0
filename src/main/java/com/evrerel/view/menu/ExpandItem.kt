package com.evrerel.view.menu

/**
 * A "more" row standing for the hidden [items]; tapping it shows them.
 */
class ExpandItem(val items: List<MenuItem>) : MenuItem("", "")

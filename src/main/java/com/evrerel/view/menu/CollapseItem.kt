package com.evrerel.view.menu

/**
 * A "less" row after the shown [items]; tapping it hides them again.
 */
class CollapseItem(val items: List<MenuItem>) : MenuItem("", "")

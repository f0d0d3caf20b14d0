package com.evrerel.view.menu

/**
 * A label row ("Recent", "Sections").
 */
class CategoryItem(name: CharSequence) : MenuItem("", name)

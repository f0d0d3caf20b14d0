package com.evrerel.view.menu

/**
 * The blank row that ends the menu.
 */
class FooterItem : MenuItem("", "")

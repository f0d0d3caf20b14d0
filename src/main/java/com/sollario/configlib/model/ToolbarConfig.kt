package com.sollario.configlib.model

import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericViewSettings
import com.sollario.reader_sdk.component.`object`.config.PSConfigNavigationBarItems

/**
 * One navigation bar (header or footer) of one kind of page: its left, middle and right items and
 * how it is drawn.
 */
data class ToolbarConfig(
        val height: Int? = null,
        var leftItems: List<ToolbarItem?>? = null,
        var middleItems: List<ToolbarItem?>? = null,
        var rightItems: List<ToolbarItem?>? = null,
        val hasShadow: Boolean? = null,
        val padding: Padding? = null,
        val roundedCorners: List<Any?>? = null,
        val shadowOpacity: Double? = null,
        val shadowRadius: Int? = null
) : IConfigNavigationBar {

    private val viewSettings: PSConfigGenericViewSettings? = PSConfigGenericViewSettings()

    override fun getSettings(): PSConfigGenericViewSettings? {
        return viewSettings
    }

    /** Hands on the parsed lists themselves (they hold no nulls), so an item a screen removes or puts back stays so. */
    override fun getItems(): PSConfigNavigationBarItems? {
        return PSConfigNavigationBarItems(items(leftItems), items(middleItems), items(rightItems))
    }

    @Suppress("UNCHECKED_CAST")
    private fun items(list: List<ToolbarItem?>?): List<ToolbarItem>? =
        if (list == null || list.contains(null)) list?.filterNotNull() else list as List<ToolbarItem>
}

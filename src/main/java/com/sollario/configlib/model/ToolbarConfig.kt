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

    override fun getItems(): PSConfigNavigationBarItems? {
        return PSConfigNavigationBarItems(leftItems?.filterNotNull(), middleItems?.filterNotNull(), rightItems?.filterNotNull())
    }
}

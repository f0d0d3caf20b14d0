/*
 * A named group of ToolbarItem entries, as menus and Settings list them, with a type, a value and
 * a circle image flag.
 */
package com.sollario.configlib.model

data class ItemGroup(
        val circleImage: Boolean? = null,
        val items: MutableList<ToolbarItem>? = null,
        val name: String? = null,
        val type: String? = null,
        val value: String? = null
)

/*
 * Describes a text style; size is 0 when not set.
 */
package com.sollario.configlib.model

data class Font
constructor(
        var color: String? = null,
        var name: String? = null,
        var size: Int = 0
)

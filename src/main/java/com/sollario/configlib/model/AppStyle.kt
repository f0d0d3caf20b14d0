/*
 * Mutable holder of the reader settings, defaulting to null.
 */
package com.sollario.configlib.model

data class AppStyle(
        var reader: ReaderSettings? = null
)

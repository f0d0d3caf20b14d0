/*
 * Integer height and width, each 0 when not given.
 */
package com.sollario.configlib.model

data class Size(
        val height: Int = 0,
        val width: Int = 0
)

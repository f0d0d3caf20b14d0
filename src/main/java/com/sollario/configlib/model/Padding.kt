package com.sollario.configlib.model

/** Paddings in pixels. */
data class Padding(
        val bottom: Int = 0,
        val left: Int = 0,
        val right: Int = 0,
        val top: Int = 0
)

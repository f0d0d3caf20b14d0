package com.sollario.configlib.model

/** Fonts of section fronts and articles, put into the page templates. */
data class Fonts(
        val sectionFront: FontSet? = null,
        val article: FontSet? = null
) {
    data class FontSet(
            val headline: Font? = null,
            val body: Font? = null
    )
}

package com.sollario.configlib.model

/** Texts shown left and right in the masthead of section pages. */
data class Masthead(
        val left: MastheadItem? = null,
        val right: MastheadItem? = null
) {
    data class MastheadItem(
            val value: String? = null
    )
}

/*
 * App theme colours and fonts plus a dark fonts and icons flag; ConfigParser passes brandColor on
 * to the header and footer parsing.
 */
package com.sollario.configlib.model

data class Theme(
        val brandColor: String? = null,
        val darkFontsAndIcons: Boolean? = null,
        val primaryColor: String? = null,
        val primaryFont: String? = null,
        val secondaryColor: String? = null,
        val secondaryFont: String? = null
)

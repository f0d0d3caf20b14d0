/*
 * Colours, font and label of a button; each defaults to null.
 */
package com.sollario.configlib.model

data class ButtonStyle(
        val backgroundColor: String? = null,
        val textColor: String? = null,
        val font: Font? = null,
        val text: String? = null
)

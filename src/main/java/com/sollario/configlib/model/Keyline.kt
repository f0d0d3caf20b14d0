/*
 * Background colour and height of a toolbar keyline; both stay null when not given.
 */
package com.sollario.configlib.model

data class Keyline(
        val backgroundColor: String? = null,
        val height: Int? = null
)

/*
 * Holds one nullable switch that defaults to null when not supplied.
 */
package com.sollario.configlib.model

data class Advertising(
        val enabled: Boolean? = null
)

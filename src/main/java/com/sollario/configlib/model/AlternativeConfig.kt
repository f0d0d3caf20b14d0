/*
 * Header logo for one entry of Alternative.configs; null when not supplied.
 */
package com.sollario.configlib.model

data class AlternativeConfig(
        val headerLogo: String? = null
)

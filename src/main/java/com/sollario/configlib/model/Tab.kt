/*
 * One tab of the config's "tabs" array, mapped by Gson: its name, type and value.
 */
package com.sollario.configlib.model

data class Tab(
        val name: String? = null,
        val type: String? = null,
        val value: String? = null
)

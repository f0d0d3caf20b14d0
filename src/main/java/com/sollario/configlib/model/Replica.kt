/*
 * Replica settings, a nullable doublePage flag mapped by Gson from the config's "replica" object.
 */
package com.sollario.configlib.model

data class Replica(
        val doublePage: Boolean? = null
)

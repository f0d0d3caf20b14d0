/*
 * Guid and name of one edition, mapped by Gson from each object in the config's "editions" array.
 */
package com.sollario.configlib.model

data class Edition(
        val editionGuid: String? = null,
        val name: String? = null
)

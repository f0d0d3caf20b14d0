/*
 * Portal URL, mapped by Gson from the config's "portalsettings" object.
 */
package com.sollario.configlib.model

data class PortalSettings(
        val url: String? = null
)

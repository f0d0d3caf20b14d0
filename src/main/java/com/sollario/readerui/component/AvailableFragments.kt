/*
 * Defines the string keys that name the cache options, download options, settings and auto-delete
 * fragments.
 */
package com.sollario.readerui.component

class AvailableFragments {
    companion object {
        const val FRAGMENT_CACHE_OPTIONS = "cacheOptions"
        const val FRAGMENT_DOWNLOAD_OPTIONS = "downloadOptions"
        const val FRAGMENT_SETTINGS = "settings"
        const val FRAGMENT_AUTO_DELETE = "autoDelete"
    }
}

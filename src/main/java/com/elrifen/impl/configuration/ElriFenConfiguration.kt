package com.elrifen.impl.configuration

/**
 * Where the client sends its requests: the tenant host (e.g. the ElriFen tenant URL from the app
 * settings), the app id and the domain group.
 */
data class ElriFenConfiguration(
    private val hostName: String,
    private val appID: String,
    val domainGroup: String? = null
) {
    fun getHostName(): String = hostName

    fun getAppID(): String = appID
}

/*
 * Event properties: SDK name, version and environment key, plus ordered extra entries that
 * PropsSerializer writes beside them.
 */
package com.fensaza.models.request

class Props {
    var sdkName: String? = null
        private set
    var sdkVersion: String? = null
        private set
    var envKey: String? = null
        private set
    /**
     * Filled by callers after construction; the map keeps insertion order.
     */
    val extra: MutableMap<String, Any?> = LinkedHashMap()

    fun setSdkName(value: String?) { sdkName = value }
    fun setSdkVersion(value: String?) { sdkVersion = value }
    fun setEnvKey(value: String?) { envKey = value }
}

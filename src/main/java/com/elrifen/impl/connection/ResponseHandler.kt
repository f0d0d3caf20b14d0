package com.elrifen.impl.connection

import com.elrifen.impl.CacheImpl
import com.elrifen.impl.ProfileIdManager

object ResponseHandler {
    /**
     * Stores the profile id and properties of a getProfile answer. Returns true when the server
     * gave a different profile id than the stored one, so the profile must be reloaded.
     */
    fun handleGetProfileResponse(response: ElriFenResponse, connector: Connector, hostName: String,
                                 profileIdManager: ProfileIdManager, cache: CacheImpl): Boolean {
        val result = response.result ?: return false
        val properties = result.optJSONObject("properties")
        if (properties != null) {
            for (key in properties.keys()) {
                val values = properties.optJSONArray(key)
                cache.set(key, if (values == null) listOf(properties.getString(key)) else List(values.length()) { values.getString(it) })
            }
        }
        val newId = result.optString("profileId").ifEmpty { return false }
        val changed = profileIdManager.profileId != null && profileIdManager.profileId != newId
        profileIdManager.profileId = newId
        return changed
    }
}

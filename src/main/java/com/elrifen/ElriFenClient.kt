package com.elrifen

import android.app.Activity
import com.elrifen.impl.ElriFenClientImpl
import com.elrifen.plugin.events.ElriFenEventManager

/**
 * Engagement client: page views, interaction events and profile properties of the current
 * profile, including the privacy legislation and the consented / refused objectives.
 */
interface ElriFenClient {
    /** The screen of the last page view. */
    val screenName: String?

    val eventManager: ElriFenEventManager

    fun createPageViewEvent(screenName: String, activity: Activity, properties: Map<String, Any>, callback: Callback)

    fun createViewEvent(interactionId: String)

    fun getProfileValues(property: String): List<String>

    fun setProfileValue(property: String, value: String, callback: Callback)

    /** Sends the pending profile changes and reloads the profile. */
    fun updateProfile(callback: Callback)

    fun clearProfileId(callback: Callback)

    fun setPrivacyLegislation(legislation: String)

    fun addConsentedObjective(objective: String)

    fun addRefusedObjective(objective: String)

    companion object {
        @JvmStatic
        fun getInstance(): ElriFenClient = ElriFenClientImpl.instance
    }
}

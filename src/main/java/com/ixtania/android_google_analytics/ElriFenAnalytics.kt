/*
 * Sends page-view events, profile properties, profile updates and profile-ID clears through one
 * ElriFen client fetched once at construction. Each public method passes the client a Callback
 * whose success and error branches only log. setElriFenProfileProperties issues one
 * setProfileValue per map entry and then calls updateElriFenProfile within the same call. The
 * page-view success log reads the email and auth0 keys from ElriFenUtils, whose answers depend on
 * the tenant URL set in its companion.
 */
package com.ixtania.android_google_analytics

import android.app.Activity
import android.util.Log
import com.elrifen.ElriFenClient
import com.elrifen.Callback
import com.elrifen.Error as ElriFenError
import com.ixtania.android_google_analytics.ElriFenUtils.Companion.ELRIFEN_LOG_TAG

/**
 * Wraps the ElriFen client. Every call catches and logs its own exceptions, and every call does
 * nothing when the client could not be obtained.
 */
class ElriFenAnalytics {

    /**
     * This is evaluated once per instance. If getInstance throws, the field stays null and every
     * method's safe call then skips the client.
     */
    private val elrifenClient: ElriFenClient? = getElriFenInstance()
    private val elriFenUtils = ElriFenUtils()

    /**
     * Any exception from getInstance is logged with its stack trace and turned into a null return
     * instead of propagating.
     */
    private fun getElriFenInstance() : ElriFenClient? {
        var elriFen: ElriFenClient?
        try {
            elriFen = ElriFenClient.getInstance()
        }
        catch (e: Exception) {
            Log.e(ELRIFEN_LOG_TAG,"getElriFenInstanceException: ${e.stackTraceToString()}" )
            elriFen = null
        }
        return elriFen
    }

    fun sendElriFenPageViewEvent(screenName: String, activity: Activity, additionalProperties: Map<String, Any>) {
        try {
            elrifenClient?.createPageViewEvent(screenName, activity, additionalProperties, object :
                Callback {
                override fun onSuccess() {
                    val pageViewScreenName = elrifenClient?.screenName
                    // The property keys come from the current tenant. A lookup returns null when
                    // the map lacks that key, and the log then prints null.
                    val pageViewEmail = additionalProperties[elriFenUtils.getElriFenEmailPropertyId()]
                    val pageViewAuth0Id = additionalProperties[elriFenUtils.getElriFenAuth0IdProperty()]
                    Log.d(ELRIFEN_LOG_TAG, "PAGE VIEW event successful. Screen: $pageViewScreenName. \n Email: $pageViewEmail, auth0_id: $pageViewAuth0Id")
                }
                override fun onError(error: ElriFenError) {
                    Log.e(ELRIFEN_LOG_TAG, "Error sending PAGE VIEW event for $screenName screen. Activity: $activity. Error: $error")
                }
            })
        }
        catch (e: Exception) {
            Log.e(ELRIFEN_LOG_TAG,"sendElriFenPageViewEventException: ${e.stackTraceToString()}")
        }
    }

    fun setElriFenProfileProperties(additionalProperties: Map<String, Any>) {
        try {
            for ( (key, value) in additionalProperties) {
                // Each value is sent as its toString() text, so numbers or other types arrive as
                // strings. The loop does not wait for these callbacks before moving on.
                elrifenClient?.setProfileValue(key, value.toString(), object : Callback {
                    override fun onSuccess() {
                        Log.d(ELRIFEN_LOG_TAG, "Setting profile property $key: $value Successful")
                    }

                    override fun onError(error: ElriFenError) {
                        Log.d(ELRIFEN_LOG_TAG, "Error setting profile property $key: $value. $error")
                    }
                })
            }
            // This runs once after the loop, even for an empty map. If any setProfileValue throws,
            // the catch skips the remaining entries and this update.
            updateElriFenProfile()
        }
        catch(e: Exception) {
            Log.e(ELRIFEN_LOG_TAG, "setProfileProperties Exception: ${e.stackTraceToString()}")
        }
    }

    /**
     * This is public, so callers can also trigger a profile update without setting any properties
     * first.
     */
    fun updateElriFenProfile() {
        try {
            elrifenClient?.updateProfile(object : Callback {
                override fun onSuccess() {
                    Log.d(ELRIFEN_LOG_TAG, "Profile updated successfully")
                }

                override fun onError(error: ElriFenError) {
                    Log.d(ELRIFEN_LOG_TAG, "Error updating profile: $error")
                }
            })
        }
        catch(e: Exception) {
            Log.e(ELRIFEN_LOG_TAG,"updateElriFenProfileException: ${e.stackTraceToString()}")
        }
    }

    fun clearElriFenProfileId() {
        try {
            elrifenClient?.clearProfileId(object: Callback {
                override fun onSuccess() {
                    Log.d(ELRIFEN_LOG_TAG, "ElriFen Profile ID successfully cleared")
                }

                override fun onError(error: ElriFenError) {
                    Log.e(ELRIFEN_LOG_TAG, "Error clearing ElriFen Profile ID: $error")
                }
            })
        }
        catch (e: Exception) {
            Log.e(ELRIFEN_LOG_TAG, "clearElriFenProfileIdException: ${e.stackTraceToString()}")
        }
    }
}

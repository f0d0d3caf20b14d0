/*
 * Wraps the CompassTracking singleton so that page, screen, conversion, consent and user-identity
 * calls from the app never throw. The tracker instance is read once when the wrapper is built and
 * kept in a field. Each public method forwards to that field through a null-safe call inside its
 * own try/catch, logs any exception under a tag named after the method, and then returns normally.
 * If the field is null, every forwarding method does nothing.
 */
package com.ixtania.android_google_analytics

import android.content.Context
import android.util.Log
import com.galrerel.compass.core.model.compass.UserType
import com.galrerel.compass.tracker.CompassTracking

class GalrerelAnalytics {
    /**
     * Assigned only at construction and never by initializeGalrerelTracking, so if it starts out
     * null it stays null for this object's lifetime.
     */
    private var compassTracking: CompassTracking? = getGalrerelTrackingInstance()

    /**
     * Turns any exception from the singleton getter into a logged error and a null result instead
     * of letting it propagate.
     */
    private fun getGalrerelTrackingInstance(): CompassTracking? {
        return try {
            CompassTracking.instance
        } catch (e: Exception) {
            Log.e("getGalrerelTrackingInstance", e.stackTraceToString())

            null
        }
    }

    /**
     * Calls the static initializer directly rather than through the stored field, so it runs even
     * when that field is null; any failure is logged and swallowed.
     */
    fun initializeGalrerelTracking(context: Context) {
        try {
            CompassTracking.initialize(
                context,
                "YOUR_GALREREL_ACCOUNT_ID",
                4
            )
        } catch (e: Exception) {
            Log.e("initializeGalrerelTrackingException", e.stackTraceToString())
        }
    }

    fun trackNewPage(url: String) {
        try {
            compassTracking?.trackNewPage(url)
        } catch (e: Exception) {
            Log.e("trackNewPageException", e.stackTraceToString())
        }
    }

    fun trackLandingPage(landingPage: String) {
        try {
            compassTracking?.setLandingPage(landingPage)
        } catch (e: Exception) {
            Log.e("trackLandingPageException", e.stackTraceToString())
        }
    }

    fun trackConversion(conversion: String) {
        try {
            compassTracking?.trackConversion(conversion)
        } catch (e: Exception) {
            Log.e("trackConversionException", e.stackTraceToString())
        }
    }

    fun trackScreen(screen: String) {
        try {
            compassTracking?.trackScreen(screen)
        } catch (e: Exception) {
            Log.e("trackScreenException", e.stackTraceToString())
        }
    }

    fun setConsent(hasConsent: Boolean) {
        try {
            compassTracking?.setUserConsent(hasConsent)
        } catch (e: Exception) {
            Log.e("setConsentException", e.stackTraceToString())
        }
    }

    fun setSiteUserId(siteUserID: String) {
        try {
            compassTracking?.setSiteUserId(siteUserID)
        } catch (e: Exception) {
            Log.e("setSiteUserIdException", e.stackTraceToString())
        }
    }

    /**
     * Maps the wrapper's own enum onto the library's UserType, so SUBSCRIBER is reported as Paid
     * and LOGGED_IN as Logged; the when covers every constant, so a new enum value needs its own
     * branch here.
     */
    fun setUserType(userType: UserTypeEnum) {
        try {
            when (userType) {
                UserTypeEnum.LOGGED_IN -> compassTracking?.setUserType(UserType.Logged)
                UserTypeEnum.SUBSCRIBER -> compassTracking?.setUserType(UserType.Paid)
                UserTypeEnum.ANONYMOUS -> compassTracking?.setUserType(UserType.Anonymous)
            }
        } catch (e: Exception) {
            Log.e("setUserTypeException", e.stackTraceToString())
        }
    }

    fun stopTracking() {
        try {
            compassTracking?.stopTracking()
        } catch (e: Exception) {
            Log.e("stopTrackingException", e.stackTraceToString())
        }
    }

    enum class UserTypeEnum {
        LOGGED_IN,
        SUBSCRIBER,
        ANONYMOUS
    }
}

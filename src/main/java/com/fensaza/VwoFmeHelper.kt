package com.fensaza

import android.content.Context
import com.fensaza.models.user.GetFlag
import com.fensaza.models.user.VWOUserContext
import fme.SdkConfig
import fme.UploadScheduler

/**
 * App side of the feature flags: one VWO instance for the app, the GAMES flag and its
 * PULSEGAME variable, and the game tap event.
 */
object VwoFmeHelper {
    const val TAG = "VwoFmeHelper"
    const val GAMES = "GAMES"
    const val PULSEGAME = "PULSEGAME"
    const val SUBSCRIBER = "subscriber"
    const val NOUserIDFound = "NO_USER_ID_FOUND"

    /** Variable of the GAMES flag listing the game titles under test. */
    private const val GAMES_UNDER_TEST = "gamesUnderTest"
    private const val GAME_TAP_EVENT = "gameTap"

    /** Account and settings server (the local stand-in server). */
    const val ACCOUNT_ID = 1
    const val SDK_KEY = "local-sdk-key"
    const val ENV_KEY = "local"
    const val HOST = "127.0.0.1"
    const val SCHEME = "http"
    const val PORT = 8765

    var VWO_FME_INSTANCE: VWO? = null
        private set

    @Synchronized
    fun initVWO(context: Context) {
        if (VWO_FME_INSTANCE != null) return
        val vwo = VWO(context, SdkConfig(ACCOUNT_ID, SDK_KEY, ENV_KEY, HOST, SCHEME, PORT))
        VWO_FME_INSTANCE = vwo
        vwo.fetchSettings()
        UploadScheduler.schedule()
    }

    fun isGameUnderTest(gameTitle: String): Boolean {
        val titles = VWO_FME_INSTANCE?.getSettings()?.features?.get(GAMES)?.variables?.get(GAMES_UNDER_TEST)?.toString()
            ?: return false
        return titles.split(',').any { it.trim().equals(gameTitle, ignoreCase = true) }
    }

    fun trackGameVWOEvent(gameTitle: String, context: VWOUserContext) {
        val withGame = VWOUserContext().apply {
            id = context.id
            customVariables = context.customVariables + ("game" to gameTitle)
            shouldUseDeviceIdAsUserId = context.shouldUseDeviceIdAsUserId
        }
        VWO_FME_INSTANCE?.trackEvent(GAME_TAP_EVENT, withGame)
    }

    fun isABTestEnabled(flag: GetFlag, variableKey: String): Boolean =
        flag.isEnabled() && flag.getVariable(variableKey, false) == true
}

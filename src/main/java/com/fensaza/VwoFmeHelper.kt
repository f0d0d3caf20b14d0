package com.fensaza

import android.content.Context
import android.net.Uri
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

    var VWO_FME_INSTANCE: VWO? = null
        private set

    @Synchronized
    fun initVWO(context: Context) {
        if (VWO_FME_INSTANCE != null) return
        // Account, SDK key, environment and settings server come from resources (strings_fensaza.xml).
        val server = Uri.parse(context.getString(R.string.vwo_server_url))
        val vwo = VWO(context, SdkConfig(context.resources.getInteger(R.integer.vwo_account_id), context.getString(R.string.vwo_sdk_key),
            context.getString(R.string.vwo_env_key), server.host!!, server.scheme!!, server.port))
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

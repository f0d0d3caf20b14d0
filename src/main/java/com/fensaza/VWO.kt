package com.fensaza

import android.content.Context
import com.fensaza.interfaces.IVwoListener
import com.fensaza.models.Settings
import com.fensaza.models.user.GetFlag
import com.fensaza.models.user.VWOUserContext
import com.fensaza.packages.logger.enums.LogLevelEnum
import fme.ApiRequest
import fme.AppContextHolder
import fme.EventDispatcher
import fme.EventNetwork
import fme.LocalStorage
import fme.NetworkClient
import fme.SdkConfig
import fme.SdkLogger
import fme.SdkState
import fme.SettingsStore
import fme.VisitorStore
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

/**
 * Feature flags and events. Flags are evaluated from the stored settings; settings are fetched
 * from the configured server in the background and stored when they arrive.
 */
class VWO(context: Context, config: SdkConfig) {
    private val executor = Executors.newSingleThreadExecutor()
    private val settingsStore = SettingsStore(context)

    init {
        val app = context.applicationContext
        SdkConfig.instance = config
        AppContextHolder.contextReference = WeakReference(app)
        val storage = AppContextHolder.localStorage ?: LocalStorage(app).also { AppContextHolder.localStorage = it }
        fme.EventUploader.localStorage = storage
        SdkState.appContext = WeakReference(app)
        SdkState.configStore = settingsStore
        SdkState.visitorStore = VisitorStore(app)
        SdkState.dispatcher = EventDispatcher(storage)
    }

    /** Fetches the settings from {scheme}://{host}:{port}/server-side/v2-settings and stores them. */
    fun fetchSettings() {
        val config = SdkConfig.instance ?: return
        executor.execute {
            val response = NetworkClient.instance.execute(
                ApiRequest(config.host, "GET", "/server-side/v2-settings",
                    mapOf("i" to config.sdkKey, "a" to config.accountId.toString()),
                    null, emptyMap(), config.scheme, config.port, "application/json")
            )
            if (response?.statusCode == 200 && response.body != null) {
                try {
                    settingsStore.save(response.body)
                } catch (e: Exception) {
                    SdkLogger.instance.log(LogLevelEnum.ERROR, "SETTINGS_INVALID", mapOf("err" to e.toString()))
                }
            } else {
                SdkLogger.instance.log(LogLevelEnum.ERROR, "SETTINGS_FETCH_FAILED", mapOf("status" to response?.statusCode?.toString()))
            }
        }
    }

    fun getSettings(): Settings? = settingsStore.load()

    /**
     * Evaluates a flag: on when the feature is on and the user falls in its traffic share (users
     * are bucketed 0-99 by a hash of feature key and user id).
     */
    fun getFlag(featureKey: String, context: VWOUserContext, listener: IVwoListener) {
        val userId = context.getIdBasedOnSpecificCondition()
        if (userId.isNullOrEmpty()) {
            listener.onFailure("User id is required")
            return
        }
        val feature = getSettings()?.features?.get(featureKey)
        if (feature == null) {
            listener.onFailure("Feature $featureKey not found in settings")
            return
        }
        val bucket = Math.floorMod("$featureKey:$userId".hashCode(), 100)
        val enabled = feature.enabled && bucket < feature.percentTraffic
        if (enabled && SdkState.visitorStore?.markSeen("$featureKey:$userId") == true) {
            trackEvent("vwo_variationShown", context)
        }
        listener.onSuccess(GetFlag(enabled, feature.variables))
    }

    /** Queues an event for this user; it is uploaded with the next batch. */
    fun trackEvent(eventName: String, context: VWOUserContext) {
        val config = SdkConfig.instance ?: return
        val userId = context.getIdBasedOnSpecificCondition()
        val sender = EventNetwork.sender
        val query = sender.buildQueryParams(eventName, null, null, false, config.accountId)
        val payload = sender.buildEventPayload(userId, eventName, null, null, false, config.accountId)
        payload.d?.event?.props?.extra?.putAll(context.customVariables)
        SdkState.dispatcher?.dispatch(query, payload)
    }
}

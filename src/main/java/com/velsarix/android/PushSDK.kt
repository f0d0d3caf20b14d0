package com.velsarix.android

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.ixtania.pushnotifications.PushNotificationFactory
import com.ixtania.pushnotifications.PushNotificationService
import com.velsarix.android.callbacks.PNNotificationLifecycleCallbacks
import com.velsarix.android.models.PNApplicationConfig
import com.velsarix.android.models.PNError
import com.velsarix.android.models.PNNotification
import com.velsarix.android.models.PNNotificationInteraction
import java.util.UUID

/**
 * Stand-in for the push service's SDK (not served here). The push service itself can't be reached
 * here: notifications enter through [receiveNotification], which posts them as the device's SDK
 * does, and taps through [openNotification]; the subscriber profile is kept on the device.
 */
object PushSDK {
    private const val PREFS = "velsarix_push"
    private const val KEY_SUBSCRIBER = "subscriber_id"
    private const val PROFILE_PREFIX = "profile."
    private const val CHANNEL = "velsarix_push"

    private var appKey: String? = null
    private var context: Context? = null
    private val lifecycleCallbacks = mutableListOf<PNNotificationLifecycleCallbacks>()

    @JvmStatic
    fun setConfiguration(appKey: String, context: Context) {
        this.appKey = appKey
        this.context = context.applicationContext
    }

    @JvmStatic
    fun getConfiguration(completion: (PNApplicationConfig?, PNError?) -> Unit) {
        val key = appKey
        val ctx = context
        if (key == null || ctx == null) {
            completion(null, PNError("PushSDK.setConfiguration has not been called"))
            return
        }
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val subscriberId = prefs.getString(KEY_SUBSCRIBER, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_SUBSCRIBER, it).apply() }
        completion(PNApplicationConfig(key, subscriberId), null)
    }

    /**
     * Reports whether notifications may be shown. The answer is (granted, permission result, error).
     */
    @JvmStatic
    fun showNativeNotificationPermissionPrompt(completion: (Boolean, Int, PNError?) -> Unit) {
        val ctx = context
        if (ctx == null) {
            completion(false, PackageManager.PERMISSION_DENIED, PNError("PushSDK.setConfiguration has not been called"))
            return
        }
        val enabled = NotificationManagerCompat.from(ctx).areNotificationsEnabled()
        completion(enabled, if (enabled) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED, null)
    }

    @JvmStatic
    fun registerNotificationLifecycleCallbacks(callbacks: PNNotificationLifecycleCallbacks) {
        synchronized(lifecycleCallbacks) { lifecycleCallbacks.add(callbacks) }
    }

    private fun callbacks() = synchronized(lifecycleCallbacks) { lifecycleCallbacks.toList() }

    /** Hands a notification from the push service to the registered callbacks, then posts it. */
    @JvmStatic
    fun receiveNotification(notification: PNNotification) {
        callbacks().forEach { it.onPushSDKDidReceiveRemoteNotification(notification) }
        post(notification)
    }

    /**
     * Posts the notification as the device's SDK does, built by the app's push factory: its icons,
     * and Read / Save actions sent to the receivers its builder provider gives for the stored alert.
     */
    private fun post(notification: PNNotification) {
        val ctx = context ?: return
        val alert = PushNotificationService.getInstance()?.alertsStorage?.all?.find { it.id == notification.id } ?: return
        val factory = PushNotificationFactory.getInstance()
        val provider = factory.getNotificationBuilderProvider(alert)
        val manager = NotificationManagerCompat.from(ctx)
        manager.createNotificationChannel(NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(ctx.getString(R.string.push_channel_name)).build())
        val builder = NotificationCompat.Builder(ctx, CHANNEL).setContentTitle(notification.title)
            .setContentText(notification.body).setAutoCancel(true).extend(factory)
        fun action(request: Int, type: String, receiver: Class<*>?, url: String?, icon: Int, label: Int) {
            if (receiver == null) return
            val intent = Intent(ctx, receiver)
                .putExtra("additional_data", Bundle().apply { putString(PushNotificationFactory.EXTRA_INTENT_TYPE, type) })
                .putExtra("url", url).putExtra("type", alert.type).putExtra("notification_id", notification.id)
            builder.addAction(icon, ctx.getString(label), PendingIntent.getBroadcast(ctx, notification.id * 2 + request, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        // Read hands on the alert's URL, by which the main screen opens the story and marks the alert
        // read; Save needs the article's URL: a deep link without app://, https added where it has no scheme, as the app opens it.
        val articleUrl = alert.storyUrl?.replace("app://", "")?.let { if (it.startsWith("https://") || it.startsWith("http://")) it else "https://$it" }
        action(0, PushNotificationFactory.EXTRA_INTENT_TYPE_READ, provider.readArticleReceiver, alert.storyUrl,
            provider.readActionButtonResId, R.string.push_action_read)
        action(1, PushNotificationFactory.EXTRA_INTENT_TYPE_SAVE, provider.saveArticleReceiver, articleUrl,
            provider.saveActionButtonResId, R.string.push_action_save)
        manager.notify(notification.id, builder.build())
    }

    /**
     * Handles a tap on a notification: the callbacks get its landing URL first; when none of
     * them handles it, the URL is opened with a VIEW intent.
     */
    @JvmStatic
    fun openNotification(interaction: PNNotificationInteraction): Boolean {
        val destination = interaction.notification.landingURL ?: return false
        if (callbacks().any { it.onPushSDKDidReceiveNotificationDestination(destination, interaction) }) {
            return true
        }
        val ctx = context ?: return false
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(destination)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    /** Attributes of this subscriber; list values are sets of strings. */
    object UserProfile {
        private fun prefs() = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?: throw IllegalStateException("PushSDK.setConfiguration has not been called")

        @JvmStatic
        fun get(key: String): Set<String> = prefs().getStringSet(PROFILE_PREFIX + key, emptySet())!!.toSet()

        @JvmStatic
        fun append(key: String, values: List<String>) {
            prefs().edit().putStringSet(PROFILE_PREFIX + key, get(key) + values).apply()
        }

        @JvmStatic
        fun remove(key: String, values: List<String>) {
            prefs().edit().putStringSet(PROFILE_PREFIX + key, get(key) - values.toSet()).apply()
        }
    }
}

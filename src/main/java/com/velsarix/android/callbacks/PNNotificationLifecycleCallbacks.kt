package com.velsarix.android.callbacks

import com.velsarix.android.models.PNNotification
import com.velsarix.android.models.PNNotificationInteraction

interface PNNotificationLifecycleCallbacks {
    /** A notification arrived from the push service. */
    fun onPushSDKDidReceiveRemoteNotification(notification: PNNotification)

    /** The user opened a notification; returns true when the app handled its destination. */
    fun onPushSDKDidReceiveNotificationDestination(destination: String, interaction: PNNotificationInteraction): Boolean
}

package com.velsarix.android.models

/**
 * The user's tap on a notification or on one of its action buttons (actionId null for the body).
 */
data class PNNotificationInteraction(
    val notification: PNNotification,
    val actionId: String? = null
)

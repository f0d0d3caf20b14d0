package com.velsarix.android.models

/**
 * A push notification as delivered by the push service.
 */
data class PNNotification(
    val id: Int = 0,
    val title: String? = null,
    val body: String? = null,
    val landingURL: String? = null,
    val imageURL: String? = null,
    val data: Map<String, String> = emptyMap()
)

package com.sollario.configlib.model

/** When to ask the reader to rate the app; read by Gson from the "apprating" section. */
data class AppRatingConfig(
        val enabled: Boolean? = null,
        val daysUntilPrompt: Int? = null,
        val launchesUntilPrompt: Int? = null,
        val daysBeforeReminding: Int? = null
)

package com.sollario.configlib.model

/**
 * Sourcepoint consent settings: account, the privacy-manager ids of each regulation and the
 * property the app is registered as.
 */
data class CmpConsent(
        val accountId: String? = null,
        val ccpaGroups: String? = null,
        val gdprGroups: String? = null,
        val usnatGroups: String? = null,
        val pmId: String? = null,
        val propertyIdAndroid: String? = null,
        val propertyNameAndroid: String? = null
)

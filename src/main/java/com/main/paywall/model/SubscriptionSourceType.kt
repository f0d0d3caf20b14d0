/*
 * Maps subscription source names to enum values, with UNKNOWN as the catch-all.
 */
package com.main.paywall.model

import androidx.annotation.Keep

@Keep
enum class SubscriptionSourceType(val source: String) {
    PLAY_STORE("PlayStore"),
    ENTITLER("entitler"),
    NAVIGA("Naviga"),
    UNKNOWN("");

    companion object {
        fun typeForSource(source: String): SubscriptionSourceType {
            // Matching ignores case, so "playstore" yields PLAY_STORE; unmatched names fall back
            // to UNKNOWN.
            return SubscriptionSourceType.entries.firstOrNull { it.source.equals(source, ignoreCase = true) } ?: UNKNOWN
        }
    }
}

/*
 * Extends the base AppConfig with this app's settings, URLs and nested configuration objects, all
 * nullable and settable. The two sync intervals are fixed values computed by their getters.
 */
package com.dorbeza.config

import java.util.concurrent.TimeUnit

class AppConfig : com.selrator.config.AppConfig() {

    /**
     * Recomputed on every read and always 120,000 ms.
     */
    val foregroundSyncInterval: Long
        get() = TimeUnit.MINUTES.toMillis(2)

    /**
     * Four hours, or 14,400,000 ms.
     */
    val backgroundSyncInterval: Long
        get() = TimeUnit.HOURS.toMillis(4)

    var settings: SettingsConfig? = null

    var account: AccountConfig? = null

    var searchKey: String? = null

    var searchUrl: String? = null

    var hostedSiteServiceMenuUrl: String? = null

    var sponsoredBy: SponsoredByConfig? = null

    var imageUrlBase: String? = null

    var whatsNew: WhatsNewConfig? = null

    var reviewDialogThreshold: Int = 0

    var sectionConfigs: List<SectionConfig>? = null

    var yourNewsTopicsUrl: String? = null

    var whatsNewFeatureUrl: String? = null

    var teadsAds: TeadsAds? = null

    var adsA9: AdsA9Config? = null
}

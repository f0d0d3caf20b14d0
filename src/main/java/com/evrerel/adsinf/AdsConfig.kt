/*
 * Holds ad settings for articles and section fronts: paragraph spacing rules, a per-article ad
 * cap, the ad unit id, per-slot ad sizes, targeting parameters and position mappings. Outside code
 * can only read these properties, and each starts as false, zero or null.
 */
package com.evrerel.adsinf

class AdsConfig {
    val enableInlineFooterAdInArticles: Boolean? = false
    val enableHeaderAdInArticles: Boolean? = false
    var minTextParagraphsBetweenAds: Int = 0
        private set
    var minTextParagraphsForFirstAd: Int = 0
        private set
    var maxNumberOfAdsPerArticle: Int = 0
        private set
    var enabled: Boolean = false
        private set
    var adUnitId: String? = null
        private set
    var defaultCommonAdParams: Map<String?, String?>? = null
        private set
    /**
     * The outer list is indexed by slot position, and each inner list holds the sizes allowed at
     * that slot, as AdsUtil reads them.
     */
    var sectionFrontsAdSizes: List<List<AdDimension?>?>? = null
        private set
    var defaultSectionsAdParams: Map<String?, String?>? = null
        private set
    var defaultSectionsAdSlotParams: List<Map<String?, String?>?>? = null
        private set
    var articlesAdSizes: List<List<AdDimension?>?>? = null
        private set
    var defaultArticlesAdParams: Map<String?, String?>? = null
        private set
    var defaultArticlesAdSlotParams: List<Map<String?, String?>?>? = null
        private set
    var positionsMappings: List<PositionsMappings?>? = null
        private set
}

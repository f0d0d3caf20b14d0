/*
 * Holds interstitial ad settings: an on/off flag, ad unit id, partner keyword and minimum swipe
 * counts.
 */
package com.evrerel.adsinf

class InterstitialAdsConfig {
    var enabled: Boolean = false
        private set
    var adUnitId: String? = null
        private set
    var partnerAdKeyword: String? = null
        private set
    var minSwipesInSections: Int = 0
        private set
    var minSwipesInArticles: Int = 0
        private set
}

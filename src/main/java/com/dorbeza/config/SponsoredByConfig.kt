/*
 * Sponsorship flag, target URL, section path and sponsor name, all read-only outside the class.
 */
package com.dorbeza.config

class SponsoredByConfig {
    var enabled: Boolean = false
        private set

    var targetURL: String? = null
        private set

    var sectionPath: String? = null
        private set

    var sponsorName: String? = null
        private set
}

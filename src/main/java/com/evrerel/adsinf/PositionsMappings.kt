/*
 * Links an ad position key to its number for AdsUtil lookups.
 */
package com.evrerel.adsinf

class PositionsMappings {
    var key: String? = null
        private set
    var value: Int = 0
        private set
    var posToSend: String? = null
        private set
}

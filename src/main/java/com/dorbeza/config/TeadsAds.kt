/*
 * Teads ad settings: the enabled flag, the place id, the slot string and a list of parameter maps.
 */
package com.dorbeza.config

class TeadsAds {
    var enabled: Boolean = false
        private set

    var placeId: Int? = null
        private set

    var slotcsnd: String? = null
        private set

    var teadsAdSlotParams: List<Map<String, String>>? = null
        private set
}

/*
 * Controls a "what's new" prompt with display flags, counters, a version number, text and a
 * primary button action. Numeric fields default to 0 and text fields default to null.
 */
package com.dorbeza.config

class WhatsNewConfig {
    var show: Boolean = false
        private set

    var frequency: Int =  0
        private  set

    var maxLimit: Int = 0
        private  set

    var version: Int = 0
        private set

    var title: String? = null
        private set

    var body: String? =null
        private set

    var primaryButtonText: String? = null
        private set

    var primaryButtonAction: String? = null
        private set
}

/*
 * Holds the settings screen's help, contact, password and privacy links, plus the osanoEnabled
 * flag. All of them are nullable or false by default and read-only from outside the class.
 */
package com.dorbeza.config

class SettingsConfig {
    var contactUrl: String? = null
        private set

    var contactUsURL: String? = null
        private set

    var loginHelpUrl: String? = null
        private set

    var resetPasswordURL: String? = null
        private set

    var faqUrl: String? = null
        private set

    var faqLoginURL: String? = null
        private set

    var cepActivationLink: String? = null
        private set

    var osanoEnabled: Boolean = false
        private set

    var doNotSellMyInfoURL: String? = null
        private set

    var doNotSellMyInfoTitle: String? = null
        private set

    var caCollectionNoticeURL: String? = null
        private set

    var caCollectionNoticeTitle: String? = null
        private set
}

/*
 * Holds one app's configuration as a single flat value object, mixing plain settings with nested
 * types such as Theme, HelperScreen lists and tracking configs. Every property is nullable and
 * defaults to null, so an instance can be built from any subset of fields and absent settings read
 * as null.
 */
package com.sollario.configlib.model

import java.util.HashMap

/**
 * Being a data class, equals, hashCode, toString and copy cover all listed properties. Only
 * cmpConsent, consentElements and entitlements are var and can be reassigned after construction,
 * while keys is a java.util.HashMap whose entries stay mutable even though the reference is val.
 */
data class App(
        val accountGuid: String? = null,
        val appLogo: String? = null,
        val backgroundColor: String? = null,
        val customiseTopicsOnLaunch: Boolean? = null,
        val dateTimeFormat: String? = null,
        val demo: Boolean? = null,
        val flatplanGuid: String? = null,
        val guid: String? = null,
        val helperScreens: List<HelperScreen>? = null,
        val hideFabIcon: Boolean? = null,
        val name: String? = null,
        val openMode: String? = null,
        val copyright: String? = null,
        val overridePrintButtonHide: Boolean? = null,
        val overrideShareButtonHide: Boolean? = null,
        val phoneType: String? = null,
        val platforms: List<Int>? = null,
        val psreaderApiKey: String? = null,
        val readerSkin: String? = null,
        val readerType: String? = null,
        val removeNewLines: Boolean? = null,
        val shortname: String? = null,
        val splashUrl: String? = null,
        val tabletType: String? = null,
        val theme: Theme? = null,
        val tracking: TrackingSystemConfigs? = null,
        val version: String? = null,
        val watermarkURL: String? = null,
        val keys: HashMap<String, String>? = null,
        var cmpConsent: CmpConsent? = null,
        var consentElements: ConsentElements? = null,
        var entitlements: Map<String, String>? = null,
        val contentAccessLevel: Map<String, String>? = null,
        val popOverArticleMessageTemplate: String? = null,
        val shareEditionPageMessageTemplate: String? = null,
        val appStoreLink: String? = null

)

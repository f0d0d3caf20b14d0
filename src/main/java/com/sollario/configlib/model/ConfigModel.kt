/*
 * Holds one app configuration as a data class whose properties are all nullable and default to
 * null, so a config with any keys absent still builds. Other model types and the SDK's edition
 * rules hang off it.
 */
package com.sollario.configlib.model

import com.sollario.reader_sdk.component.`object`.config.PSConfigEditionRules

/**
 * Only header, styling and subscriptionsConfig are var and can be replaced after construction;
 * kiosk and sections stay untyped, so callers must cast them.
 */
data class ConfigModel(
        val advertising: Advertising? = null,
        val app: App? = null,
        val archive: List<Archive>? = null,
        val cache: String? = null,
        val editionRules: PSConfigEditionRules? = null,
        val editions: List<Edition>? = null,
        val fonts: Fonts? = null,
        val footer: Toolbar? = null,
        var header: Toolbar? = null,
        val id: String? = null,
        val kiosk: Any? = null,
        val masthead: Masthead? = null,
        val menu: Menu? = null,
        val portalSettings: PortalSettings? = null,
        val replica: Replica? = null,
        val sections: List<Any?>? = null,
        val settings: Settings? = null,
        val tabs: List<Tab>? = null,
        var styling: AppStyle? = null,
        var subscriptionsConfig: SubscriptionsConfig? = null

)

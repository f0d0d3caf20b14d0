/*
 * parse accepts the config as a JSONObject or a String and builds the whole ConfigModel. The "app"
 * section is parsed first because its theme's brand colour feeds the header and footer toolbars.
 * Each other section goes to its own parser, and simple ones such as advertising, masthead,
 * editions and tabs are mapped by Gson through fromGson and listFromGson. A throwable from any
 * step reaches the one catch and is reported, and parse then returns null, so a model comes back
 * whole or not at all.
 */
package com.sollario.configlib.parser

import com.google.gson.Gson
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Advertising
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Edition
import com.sollario.configlib.model.Masthead
import com.sollario.configlib.model.PortalSettings
import com.sollario.configlib.model.Replica
import com.sollario.configlib.model.Tab
import com.sollario.configlib.parser.config.AppConfigParser
import com.sollario.configlib.parser.config.ArchiveConfigParser
import com.sollario.configlib.parser.config.EditionRulesParser
import com.sollario.configlib.parser.config.FontsConfigParser
import com.sollario.configlib.parser.config.MenuConfigParser
import com.sollario.configlib.parser.config.SettingsConfigParser
import com.sollario.configlib.parser.config.SubscriptionsConfigParser
import com.sollario.configlib.parser.config.ToolbarConfigParser
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.BasicParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the e-edition config JSON into a [ConfigModel]; each section goes to its own parser, and
 * the header and footer take the app's brand colour.
 */
open class ConfigParser(protected val configInstance: ConfigInstance) : BasicParser<ConfigModel>() {

    override fun parse(input: Any?, position: Int): ConfigModel? {
        try {
            // Any other input type returns null straight away, with nothing reported.
            val node = when (input) {
                is JSONObject -> input
                is String -> JSONObject(input)
                else -> return null
            }
            val app = AppConfigParser(configInstance).parseApp(node.optJSONObject("app"))
            // This is null when app, its theme or brandColor is missing; the toolbars then get
            // null.
            val brandColour = app?.theme?.brandColor
            // One parser instance serves both toolbar calls below.
            val toolbarParser = ToolbarConfigParser(configInstance)
            val subscriptionsNode = node.optJSONObject("subscriptions")
            // optJSONObject and optJSONArray give null for a key that is missing or holds another
            // type, so "tabs": 5 makes tabs null. sections keeps each element as opt returns it,
            // kiosk is any raw value, and the footer is passed false where the header is passed
            // true.
            return ConfigModel(
                advertising = fromGson(node.optJSONObject("advertising"), Advertising::class.java),
                app = app,
                archive = ArchiveConfigParser(configInstance).parseArchive(node.optJSONArray("archive")),
                cache = node.optString("cache", null),
                editionRules = EditionRulesParser(configInstance).parseEditionRules(node.optJSONObject("editionrules")),
                editions = listFromGson(node.optJSONArray("editions"), Edition::class.java),
                fonts = FontsConfigParser(configInstance).parseFonts(node.optJSONObject("fonts")),
                footer = toolbarParser.parseToolbar(node.optJSONObject("footer"), false, brandColour),
                header = toolbarParser.parseToolbar(node.optJSONObject("header"), true, brandColour),
                id = node.optString("id", null),
                kiosk = node.opt("kiosk"),
                masthead = fromGson(node.optJSONObject("masthead"), Masthead::class.java),
                menu = MenuConfigParser(configInstance).parseMenu(node.optJSONObject("menu")),
                portalSettings = fromGson(node.optJSONObject("portalsettings"), PortalSettings::class.java),
                replica = fromGson(node.optJSONObject("replica"), Replica::class.java),
                sections = node.optJSONArray("sections")?.let { array -> (0 until array.length()).map { array.opt(it) } },
                settings = SettingsConfigParser(configInstance).parseSettings(node.optJSONObject("settings")),
                tabs = listFromGson(node.optJSONArray("tabs"), Tab::class.java),
                subscriptionsConfig = SubscriptionsConfigParser(configInstance).parseSubscriptions(subscriptionsNode)
            )
        } catch (t: Throwable) {
            // javaClass.simpleName names the runtime class, so a subclass shows its own name in
            // the report.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return null
    }

    /**
     * A fresh Gson maps the object's JSON text onto type. With default naming, the field names
     * must match the JSON keys. A null node gives null without calling Gson.
     */
    protected fun <T> fromGson(node: JSONObject?, type: Class<T>): T? {
        return node?.let { Gson().fromJson(it.toString(), type) }
    }

    /**
     * Only object elements are kept: optJSONObject gives null for anything else and mapNotNull
     * drops it, so [{…}, 3, {…}] yields two items. An empty array gives an empty list, not null.
     */
    protected fun <T> listFromGson(node: JSONArray?, type: Class<T>): List<T>? {
        return node?.let { array -> (0 until array.length()).mapNotNull { fromGson(array.optJSONObject(it), type) } }
    }
}

/*
 * Contract for reading the settings object into Settings; implementers also expose a toolbar
 * parser and a menu parser.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Settings
import org.json.JSONObject

interface ISettingsConfigParser {
    val toolbarConfigParser: ToolbarConfigParser
    val menuConfigParser: MenuConfigParser
    fun parseSettings(node: JSONObject?): Settings?
}

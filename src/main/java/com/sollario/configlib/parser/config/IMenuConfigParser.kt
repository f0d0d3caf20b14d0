/*
 * Contract for reading a menu object and its item group array; implementers also expose a
 * ToolbarConfigParser as itemConfigParser.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.ItemGroup
import com.sollario.configlib.model.Menu
import org.json.JSONArray
import org.json.JSONObject

interface IMenuConfigParser {
    val itemConfigParser: ToolbarConfigParser
    fun parseMenu(node: JSONObject?): Menu?
    fun parseItemGroups(node: JSONArray?): List<ItemGroup>?
}

package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Alternative
import com.sollario.configlib.model.AlternativeConfig
import com.sollario.configlib.model.ArticlePopOverHeader
import com.sollario.configlib.model.Keyline
import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.Size
import com.sollario.configlib.model.TemplateAction
import com.sollario.configlib.model.Toolbar
import com.sollario.configlib.model.ToolbarConfig
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.parser.MapParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Contract for turning toolbar JSON nodes into model objects. Every method takes a nullable node
 * and may return null. Note the differing isHeader defaults: true for parseToolbar, false for
 * parseToolbarConfig.
 */
interface IToolbarConfigParser {

    /**
     * Both helpers are nullable, so callers must check them before use.
     */
    val itemStatesParser: MapParser<PSConfigItemState>?
    val fontParser: FontsConfigParser?

    /**
     * Parse a toolbar node
     */
    fun parseToolbar(node: JSONObject?, isHeader:Boolean=true, brandColour:String?=null): Toolbar?

    /**
     * Parse the toolbar config for a specific location on a toolbar
     */
    fun parseToolbarConfig(node: JSONObject?, leftItemPadding: Padding? = null, middleItemPadding: Padding? = null, rightItemPadding: Padding? = null, isHeader:Boolean=false, brandColour:String?=null, backgroundColor:Int?=null): ToolbarConfig?

    /**
     * Parse the toolbar items from node
     */
    fun parseToolbarItems(node: JSONArray?, itemPadding: Padding? = null, brandColour:String?=null) :List<ToolbarItem>?

    /**
     * Parse the size object
     */
    fun parseSize(node:JSONObject?) :Size?

    /**
     * Parse the hideOn Array
     */
    fun parseHideOn(node:JSONArray?) :List<String>?

    /**
     * Parse the actions for the given template object
     */
    fun parseActions(node:JSONArray?) :List<TemplateAction>?

    /**
     * Parse the rounded corners array
     */
    fun parseRoundedCorners(node:JSONArray?) :List<Any?>?

    /**
     * Parse the headers for the given template object
     */
    fun parseHeaders(node:JSONObject?) :ArticlePopOverHeader?

    /**
     * Parse the alternativeHeaders for the given template object
     */
    fun parseAlternativeHeaders(node: JSONObject?): Alternative?

    /**
     * Parse the alternativeConfig for the given template object
     */
    fun parseAlternativeConfig(node:JSONObject?) :AlternativeConfig?

    /**
     * Parse a Margins node into a Padding object
     */
    fun parsePaddingConfig(node:JSONObject?) :Padding?

    /**
     * Parse a keyline node into a Keyline object
     */
    fun parseKeylineConfig(node: JSONObject?): Keyline?
}

/*
 * Turns a toolbar JSON node into Toolbar, ToolbarConfig and ToolbarItem models, and fills in
 * actions, icons and states that the JSON leaves out. parseToolbar is the entry point: it parses
 * shared paddings, seven section configs and the top-level items, then writes one background
 * colour into each section's settings. Items go from parseToolbarItems to parseToolbarItem. That
 * method builds built-in submenus for some types, reads JSON states and calls makeActionForState
 * to attach a PSConfigAction to the default, active and custom states. Most parse methods catch
 * their own errors, report them through ReaderManager.reportError and return null, so a bad node
 * drops only its own part of the model.
 */
package com.sollario.configlib.parser.config

import android.graphics.Color
import android.text.TextUtils
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.R
import com.sollario.configlib.model.Alternative
import com.sollario.configlib.model.AlternativeConfig
import com.sollario.configlib.model.ArticlePopOverHeader
import com.sollario.configlib.model.Font
import com.sollario.configlib.model.Keyline
import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.Size
import com.sollario.configlib.model.TemplateAction
import com.sollario.configlib.model.Toolbar
import com.sollario.configlib.model.ToolbarConfig
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState.ITEM_STATE
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.MapParser
import com.sollario.reader_sdk.component.parser.config.ConfigItemStateParser
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.DeviceUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Responsible for parsing 'Toolbar' object nodes.
 *
 * @param configInstance Reference to the config instance.
 */
open class ToolbarConfigParser(protected val configInstance: ConfigInstance) : IToolbarConfigParser {

    /**
     * Returns null for a null node or when any step throws, so one failure here loses the whole
     * toolbar. Nested parsers catch their own errors, though, so a malformed section usually comes
     * back as a null section rather than failing this method.
     */
    override fun parseToolbar(node: JSONObject?, isHeader: Boolean, brandColour: String?): Toolbar? {
        if (node != null) {
            try {
                //parse padding
                val leftItemPadding: Padding? = parsePaddingConfig(node.optJSONObject("leftItemPadding"))
                // The left, middle and right paddings are parsed once here and passed to every
                // section parsed below. All sections therefore share the same side paddings, while
                // each section still reads its own "padding" object.
                val middleItemPadding: Padding? = parsePaddingConfig(node.optJSONObject("middleItemPadding"))
                val rightItemPadding: Padding? = parsePaddingConfig(node.optJSONObject("rightItemPadding"))

                //parse required vars
                val bgColour: String
                val article: ToolbarConfig?
                val articleItems: List<ToolbarItem>?

                //parse body config
                article = parseToolbarConfig(
                    node.optJSONObject("article"),
                    leftItemPadding,
                    middleItemPadding,
                    rightItemPadding,
                    isHeader = isHeader, brandColour = brandColour
                )
                // optString yields an empty string when "backgroundcolor" is missing. That string
                // is what gets converted and pushed into every section after the Toolbar is built.
                bgColour = node.optString("backgroundcolor")
                val bookmarkedArticle: ToolbarConfig? = parseToolbarConfig(
                    node.optJSONObject("bookmarkArticle"),
                    leftItemPadding,
                    middleItemPadding,
                    rightItemPadding,
                    isHeader = isHeader, brandColour = brandColour
                )
                // Despite the nullable types, optString never returns null here: a missing key
                // gives an empty string, for this colour and for the other optString values below.
                val buttonColour: String? = node.optString("buttoncolor")
                val highlightColour: String? = node.optString("highlightcolor")
                // The top-level "items" array is parsed with the left padding only. It is separate
                // from the left, middle and right item arrays inside each section.
                articleItems = parseToolbarItems(node.optJSONArray("items"), leftItemPadding)
                val articleKeyline: Keyline? = parseKeylineConfig(node.optJSONObject("keylineBottom"))
                val articlePadding: Padding? = parsePaddingConfig(node.optJSONObject("padding"))
                val page: ToolbarConfig? = parseToolbarConfig(
                    node.optJSONObject("page"),
                    leftItemPadding,
                    middleItemPadding,
                    rightItemPadding,
                    isHeader = isHeader, brandColour = brandColour
                )
                val advert: ToolbarConfig? = parseToolbarConfig(
                    node.optJSONObject("advert"),
                    leftItemPadding,
                    middleItemPadding,
                    rightItemPadding,
                    isHeader = isHeader, brandColour = brandColour
                )
                val replicaArticle: ToolbarConfig? = parseToolbarConfig(
                    node.optJSONObject("replicaArticle"),
                    leftItemPadding,
                    middleItemPadding,
                    rightItemPadding,
                    isHeader = isHeader, brandColour = brandColour
                )
                val replicaPage: ToolbarConfig? = parseToolbarConfig(
                    node.optJSONObject("replicaPage"),
                    leftItemPadding,
                    middleItemPadding,
                    rightItemPadding,
                    isHeader = isHeader, brandColour = brandColour
                )
                val pdf: ToolbarConfig? = parseToolbarConfig(
                    node.optJSONObject("pdf"),
                    leftItemPadding,
                    middleItemPadding,
                    rightItemPadding,
                    isHeader = isHeader, brandColour = brandColour
                )
                val roundedCorners: List<Any?>? = parseRoundedCorners(node.optJSONArray("roundedcorners"))
                // A missing "shadowOpacity" gives NaN from optDouble, and a missing "shadowRadius"
                // gives 0 from optInt.
                val shadowOpacity: Double = node.optDouble("shadowOpacity")
                val shadowRadius: Int = node.optInt("shadowRadius")
                val alternativeHeaders: Alternative? = parseAlternativeHeaders(
                    node.optJSONObject("alternative")
                )
                val headers: ArticlePopOverHeader? = parseHeaders(
                    node.optJSONObject("articlePopOverHeader")
                )
                val footerColor: String? = node.optString("footercolor")
                val headerLogo: String? = node.optString("headerlogo")
                val homeHeight: String? = node.optString("homeheight")
                val keyline: Keyline? = parseKeylineConfig(node.optJSONObject("keylineTop"))
                val naturalHeight: String? = node.optString("naturalheight")
                val readerHeader: ArticlePopOverHeader? = parseHeaders(
                    node.optJSONObject("readerHeader")
                )

                // The arguments are positional, so their order must match the Toolbar constructor
                // exactly. Inserting a field means shifting every later argument.
                val config: Toolbar = Toolbar(article, bgColour, bookmarkedArticle, null, buttonColour, highlightColour, articleItems, articleKeyline,
                    leftItemPadding, articlePadding, page, advert, replicaArticle, replicaPage, rightItemPadding, roundedCorners, shadowOpacity, shadowRadius,
                    alternativeHeaders, headers, footerColor, headerLogo, homeHeight, keyline, naturalHeight, readerHeader, middleItemPadding, pdf)

                //update background color on each toolbar config
                val bgColourParsed: Int = ColourUtils.convertRgbToColour(config.backgroundColor)
                // Overwrites any background colour a section's settings already had, so the
                // toolbar-level colour wins for all seven sections. Sections that are null, or
                // whose settings are null, are skipped by the safe calls.
                config.page?.settings?.backgroundColor = bgColourParsed
                config.advert?.settings?.backgroundColor = bgColourParsed
                config.article?.settings?.backgroundColor = bgColourParsed
                config.bookmarkArticle?.settings?.backgroundColor = bgColourParsed
                config.replicaArticle?.settings?.backgroundColor = bgColourParsed
                config.replicaPage?.settings?.backgroundColor = bgColourParsed
                config.pdf?.settings?.backgroundColor = bgColourParsed

                return config
            } catch (t: Throwable) {
                // After reporting, control falls through to return null, so callers must handle a
                // missing toolbar.
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.getSimpleName(),
                        t
                    )
                )
            }
        }
        return null
    }

    /**
     * Wraps the parsed "actions" list in a header. The header is still created when the array is
     * missing or empty, in which case its action list is null.
     */
    override fun parseHeaders(node: JSONObject?): ArticlePopOverHeader? {
        if (node != null) {
            try {
                return ArticlePopOverHeader(
                    parseActions(
                        node.optJSONArray("actions")
                    )
                )
            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.getSimpleName(),
                        t
                    )
                )
            }
        }
        return null
    }

    /**
     * Returns null for a null or empty array rather than an empty list. Entries that are not JSON
     * objects are skipped silently, and missing "tabname", "type" or "value" fields become empty
     * strings.
     */
    override fun parseActions(node: JSONArray?): List<TemplateAction>? {
        if (node != null) {
            try {
                val total: Int = node.length()
                if (total > 0) {
                    var i: Int = 0
                    // Declared as MutableList but built as an ArrayList, which is what makes the
                    // trimToSize cast below succeed.
                    val actions: MutableList<TemplateAction> = ArrayList()
                    while (i < total) {
                        val actionNode: JSONObject? = node.optJSONObject(i)
                        if (actionNode != null) {
                            actions.add(
                                TemplateAction(
                                    actionNode.optString("tabname"),
                                    actionNode.optString("type"),
                                    actionNode.optString("value")
                                )
                            )
                        }
                        i++
                    }
                    (actions as ArrayList<TemplateAction>).trimToSize()
                    return actions
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.getSimpleName(),
                        t
                    )
                )
            }
        }
        return null
    }

    /**
     * Maps each key of the "alternative" object to its parsed AlternativeConfig. A null or empty
     * node returns null. A non-empty node whose values are all non-objects still returns an
     * Alternative, holding an empty map.
     */
    override fun parseAlternativeHeaders(node: JSONObject?): Alternative? {
        try {
            if (node != null && node.length() > 0) {
                // JSONObject keys are unique, so the map cannot receive a duplicate type. Values
                // that are not objects are passed over.
                val types: Iterator<String> = node.keys()!!
                val collection: HashMap<String, AlternativeConfig> = HashMap()
                while (types.hasNext()) {
                    val type: String = types.next()
                    val alternativeNode: JSONObject? = node.optJSONObject(type)
                    if (alternativeNode != null) {
                        val alternativeConfig: AlternativeConfig? = parseAlternativeConfig(alternativeNode)
                        if (alternativeConfig != null) {
                            collection.put(type, alternativeConfig)
                        }
                    }
                }
                return Alternative(collection)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    t
                )
            )
        }
        return null
    }

    /**
     * Only "headerlogo" is read; a missing key gives an empty string.
     */
    override fun parseAlternativeConfig(node: JSONObject?): AlternativeConfig? {
        if (node != null) {
            try {
                return AlternativeConfig(
                    node.optString("headerlogo")
                )
            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.getSimpleName(),
                        t
                    )
                )
            }
        }
        return null
    }

    /**
     * Each of the left, middle and right item arrays is parsed with its own padding and the same
     * brand colour. A missing "height" becomes 0 and a missing "shadowOpacity" becomes NaN.
     */
    override fun parseToolbarConfig(
        node: JSONObject?,
        leftItemPadding: Padding?,
        middleItemPadding: Padding?,
        rightItemPadding: Padding?,
        isHeader: Boolean,
        brandColour: String?,
        backgroundColor: Int?
    ): ToolbarConfig? {
        if (node != null) {
            try {
                val config: ToolbarConfig = ToolbarConfig(
                    node.optInt("height"),
                    parseToolbarItems(
                        node.optJSONArray("leftItems"),
                        leftItemPadding,
                        brandColour
                    ), parseToolbarItems(
                        node.optJSONArray("middleItems"),
                        middleItemPadding,
                        brandColour
                    ), parseToolbarItems(
                        node.optJSONArray("rightItems"),
                        rightItemPadding,
                        brandColour
                    ), node.optBoolean("hasShadow"), parsePaddingConfig(
                        node.optJSONObject(
                            "padding"
                        )
                    ), parseRoundedCorners(
                        node.optJSONArray("roundedCorners")
                    ), node.optDouble("shadowOpacity"), node.optInt("shadowRadius")
                )

                //update header flag
                config.settings?.setHeader(isHeader)
                // An explicit colour overrides whatever the settings held after construction.
                // parseToolbar does not pass one and instead writes its own colour afterwards.
                if (backgroundColor != null) {
                    config.settings?.backgroundColor = backgroundColor
                }
                return config
            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.getSimpleName(),
                        t
                    )
                )
            }
        }
        return null
    }

    /**
     * Returns null for a null or empty array. The index given to parseToolbarItem is the entry's
     * position in the JSON array, counting skipped non-object entries. For example, [obj, 5, obj]
     * produces items with indexes 0 and 2.
     */
    override fun parseToolbarItems(
        node: JSONArray?,
        itemPadding: Padding?,
        brandColour: String?
    ): List<ToolbarItem>? {
        if (node != null) {
            try {
                val total: Int = node.length()
                if (total > 0) {
                    var i: Int = 0
                    val items: MutableList<ToolbarItem> = ArrayList()
                    while (i < total) {
                        val itemObj: JSONObject? = node.optJSONObject(i)
                        if (itemObj != null) {
                            // A null result means the item failed to parse. That failure was
                            // already reported, and the item is simply left out.
                            val item: ToolbarItem? = parseToolbarItem(
                                i,
                                itemObj,
                                itemPadding,
                                brandColour
                            )
                            if (item != null) {
                                items.add(item)
                            }
                        }
                        i++
                    }
                    (items as ArrayList<ToolbarItem>).trimToSize()
                    return items
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.getSimpleName(),
                        t
                    )
                )
            }
        }
        return null
    }

    /**
     * Generates a toolbar item from given parameters.
     * @param i Index of config node within its array group.
     * @param itemObj Config node.
     * @param itemPadding Item section padding.
     * @return Parsed ToolbarItem.
     */
    protected open fun parseToolbarItem(
        i: Int,
        itemObj: JSONObject,
        itemPadding: Padding?,
        brandColour: String?
    ): ToolbarItem? {
        try {
            // Starts as the item's own "items" children. The submenu, textsize and data cases
            // below may replace this list.
            var subGroup: List<ToolbarItem>? =
                parseToolbarItems(itemObj.optJSONArray("items"), itemPadding)
            // optString gives an empty string when "type" is missing, so none of the cases below
            // match and the configured action is kept.
            val type: String? = itemObj.optString("type")
            var action: String = itemObj.optString("action")
            var subGroupName: String? = null

            //if sub menu type, set action here
            when (type) {
                "submenu" -> {
                    // A submenu takes its children from the "subgroup" object, replacing any
                    // "items" children. If "subgroup" is absent, the children parsed from "items"
                    // stay in place.
                    val subGroupParent: JSONObject? = itemObj.optJSONObject("subgroup")
                    if (subGroupParent != null) {
                        subGroupName = subGroupParent.optString("name")

                        //set popover action here
                        val subGroupType: String? = subGroupParent.optString("type")
                        // Example: no "action" and subgroup type "custom" gives the item the
                        // OPEN_CUSTOM_MENU action name. Later, makeActionForState turns that into
                        // a menu titled with the item's text.
                        if (action.isEmpty() && subGroupType == "custom") {
                            action = ActionName.OPEN_CUSTOM_MENU.configName
                        }

                        //parse subgroup
                        subGroup = ArrayList()
                        val subGroupItems: JSONArray? = subGroupParent.optJSONArray("items")
                        if (subGroupItems != null) {
                            val subItemsLength: Int = subGroupItems.length()
                            var subItemIndex: Int = 0
                            while (subItemIndex < subItemsLength) {
                                // Each subgroup entry goes to parseSubgroupItem with its position.
                                // Entries it cannot build are not added.
                                val subItemObj: JSONObject = subGroupItems.optJSONObject(subItemIndex)

                                //parse item and configure
                                val subItem: ToolbarItem? =
                                    parseSubgroupItem(subItemIndex, subItemObj)
                                if (subItem != null) {
                                    (subGroup as ArrayList<ToolbarItem>).add(subItem)
                                }
                                subItemIndex++
                            }
                        }
                    }
                }
                "registerAccount" -> {
                    // Forces this action even when the JSON configured a different one, which
                    // later routes the item into the registerAccount handling.
                    action = "registerAccount"
                }
                "textsize" -> {
                    // A text size item without an action opens a custom menu. Its built-in
                    // children are used only when the JSON supplies no items of its own.
                    if (action.isEmpty()) {
                        action = ActionName.OPEN_CUSTOM_MENU.configName
                    }

                    //if subGroup empty, repack
                    if (subGroup == null || subGroup!!.isEmpty()) {
                        //create popover group
                        val textSizeItems: MutableList<ToolbarItem> = ArrayList()

                        //add sub buttons
                        val childItem1: ToolbarItem =
                            ToolbarItem(ActionName.UPDATE_SETTING.configName, "rgb(0, 0, 0)",
                                null, "Small text size")
                        // For each built-in child, makeDefaultState gives a state for its index,
                        // and the action is then set on that returned state. Each action carries
                        // FORCE_NOTIFY and one FONT_SIZE key, here "textSizeSmall".
                        val itemState1: PSConfigItemState = makeDefaultState(childItem1, null, 0)
                        val action1: PSConfigAction = PSConfigAction()
                        action1.name = ActionName.UPDATE_SETTING.configName
                        action1.args = HashMap()
                        action1.args["FORCE_NOTIFY"] = true
                        action1.args["FONT_SIZE"] = "textSizeSmall"
                        itemState1.action = action1
                        textSizeItems.add(childItem1)
                        val childItem2: ToolbarItem =
                            ToolbarItem(ActionName.UPDATE_SETTING.configName, "rgb(0, 0, 0)",
                                null, "Regular text size")
                        val itemState2: PSConfigItemState = makeDefaultState(childItem2, null, 1)
                        val action2: PSConfigAction = PSConfigAction()
                        action2.name = ActionName.UPDATE_SETTING.configName
                        action2.args = HashMap()
                        action2.args["FORCE_NOTIFY"] = true
                        action2.args["FONT_SIZE"] = "textSizeMedium"
                        itemState2.action = action2
                        textSizeItems.add(childItem2)
                        val childItem3: ToolbarItem =
                            ToolbarItem(ActionName.UPDATE_SETTING.configName, "rgb(0, 0, 0)",
                                null, "Large text size")
                        val itemState3: PSConfigItemState = makeDefaultState(childItem3, null, 2)
                        val action3: PSConfigAction = PSConfigAction()
                        action3.name = ActionName.UPDATE_SETTING.configName
                        action3.args = HashMap()
                        action3.args["FORCE_NOTIFY"] = true
                        action3.args["FONT_SIZE"] = "textSizeLarge"
                        itemState3.action = action3
                        textSizeItems.add(childItem3)

                        //extra large text size
                        val childItem4: ToolbarItem =
                            ToolbarItem(ActionName.UPDATE_SETTING.configName, "rgb(0, 0, 0)",
                                null, "Extra large text size")
                        val itemState4: PSConfigItemState = makeDefaultState(childItem4, null, 2)
                        val action4: PSConfigAction = PSConfigAction()
                        action4.name = ActionName.UPDATE_SETTING.configName
                        action4.args = HashMap()
                        action4.args["FORCE_NOTIFY"] = true
                        action4.args["FONT_SIZE"] = "textSizeXLarge"
                        itemState4.action = action4
                        textSizeItems.add(childItem4)

                        //reset subgroup
                        subGroup = textSizeItems
                    }
                }
                "data" -> {
                    // A data item without an action opens a custom menu, in the same way as the
                    // text size item above.
                    if (action.isEmpty()) {
                        action = ActionName.OPEN_CUSTOM_MENU.configName
                    }

                    //if sub group is empty replace with custom data management options
                    if (subGroup == null || subGroup!!.isEmpty()) {
                        // Built-in data management options are used only when the JSON supplies no
                        // children. They are two checkbox toggles, an edition storage submenu and
                        // a delete-all entry.
                        subGroup = ArrayList()
                        val childItem5: ToolbarItem =
                            ToolbarItem(ActionName.UPDATE_SETTING.configName, "rgb(0, 0, 0)",
                                null, "Use higher resolution images")
                        // ITEM_TYPE_CHECKBOX marks this child as a toggle. Its action passes a
                        // FLAG name rather than a value.
                        childItem5.itemType = ITEM_TYPE_CHECKBOX
                        val itemState5: PSConfigItemState = makeDefaultState(childItem5, null, 0)
                        val action5: PSConfigAction = PSConfigAction()
                        action5.name = ActionName.UPDATE_SETTING.configName
                        action5.args = HashMap()
                        action5.args["FLAG"] = "downloadLowResImages"
                        itemState5.action = action5
                        (subGroup as ArrayList<ToolbarItem>).add(childItem5)
                        val childItem6: ToolbarItem =
                            ToolbarItem(ActionName.UPDATE_SETTING.configName, "rgb(0, 0, 0)",
                                null, "Allow download on Wi-Fi only")
                        childItem6.itemType = ITEM_TYPE_CHECKBOX
                        val itemState6: PSConfigItemState = makeDefaultState(childItem6, null, 0)
                        val action6: PSConfigAction = PSConfigAction()
                        action6.name = ActionName.UPDATE_SETTING.configName
                        action6.args = HashMap()
                        action6.args["FLAG"] = "downloadOnWifiOnly"
                        itemState6.action = action6
                        (subGroup as ArrayList<ToolbarItem>).add(childItem6)

                        //add edition storage settings
                        val managementSettings: Array<String> =
                            ReaderManagerInstance.getInstance().applicationContext
                                .resources.getStringArray(R.array.dataManagement_text)
                        // Remains null when the label resource array is empty. In that case the
                        // edition storage button is added without children.
                        val dataManagement: ArrayList<ToolbarItem>?
                        var childItem7: ToolbarItem
                        var itemState7: PSConfigItemState
                        var action7: PSConfigAction
                        //check for empty list
                        if (managementSettings.isNotEmpty()) {
                            // Labels and values are paired by position: a label at index 1 takes
                            // valueList[1]. If the values array is shorter than the labels, the
                            // lookup throws, and the outer catch drops the whole item.
                            val valueList: IntArray =
                                ReaderManagerInstance.getInstance().applicationContext
                                    .resources.getIntArray(R.array.dataManagement_values)

                            //iterate values and create popover group
                            dataManagement = ArrayList()
                            for (str in managementSettings) {
                                //add sub buttons
                                childItem7 = ToolbarItem(ActionName.UPDATE_SETTING.configName, "rgb(0, 0, 0)", null,
                                    str, null, null, null, null, null, dataManagement, null, null, null, null,
                                    null, str)
                                // Every storage option gets index 1 for its default state, and an
                                // action naming the "editionStorage" custom action with its
                                // integer VALUE.
                                itemState7 = makeDefaultState(childItem7, null, 1)
                                action7 = PSConfigAction()
                                action7.name = ActionName.UPDATE_SETTING.configName
                                action7.args = HashMap()
                                action7.args["CUSTOM_ACTION_NAME"] = "editionStorage"
                                // indexOf returns the first matching label, so two identical
                                // labels would both take the value at the first one's position.
                                action7.args["VALUE"] = valueList[managementSettings.indexOf(str)]
                                itemState7.action = action7
                                dataManagement.add(childItem7)
                            }
                            //trim values
                            dataManagement.trimToSize()
                        } else {
                            // With no labels, the "Edition Storage" entry below is created with a
                            // null submenu.
                            dataManagement = null
                        }

                        //add main button
                        childItem7 = ToolbarItem(ActionName.OPEN_CUSTOM_MENU.configName, "rgb(0, 0, 0)", null,
                            "Edition Storage", null, null, null, null, null, dataManagement, null, null, null, null,
                            null, "Edition Storage")
                        // The storage entry opens the "editionStorage" custom view. Its own
                        // options are carried in dataManagement as its subgroup.
                        itemState7 = makeDefaultState(childItem7, null, 1)
                        action7 = PSConfigAction()
                        action7.name = ActionName.OPEN_CUSTOM_MENU.configName
                        action7.args = HashMap()
                        action7.args["CUSTOM_VIEW"] = "editionStorage"
                        itemState7.action = action7
                        (subGroup as ArrayList<ToolbarItem>).add(childItem7)
                        // The last built-in entry runs the "deleteAllData" custom action and not a
                        // settings update.
                        val childItem8: ToolbarItem =
                            ToolbarItem(ActionName.CUSTOM_ACTION.configName, "rgb(0, 0, 0)", null,
                                "Delete all data")
                        val itemState8: PSConfigItemState = makeDefaultState(childItem8, null, 2)
                        val action8: PSConfigAction = PSConfigAction()
                        action8.name = ActionName.CUSTOM_ACTION.configName
                        action8.args = HashMap()
                        action8.args["CUSTOM_ACTION_NAME"] = "deleteAllData"
                        itemState8.action = action8
                        (subGroup as ArrayList<ToolbarItem>).add(childItem8)
                    }
                }
                "login" -> {
                    // Forces the "login" action whatever was configured, so the login state
                    // handling further down always applies to items of this type.
                    action = "login"
                }
            }

            //local values
            val color: String? = itemObj.optString("color", "rgb(0, 0, 0)")
            // fontParser creates a new FontsConfigParser on each access, so each item gets its own
            // instance.
            val font: Font? = fontParser.parseFont(itemObj.optJSONObject("font"))
            // When "text" is missing, the submenu's subgroup name is used instead, or an empty
            // string if there is none. For example, subgroup name "More" and no "text" gives the
            // text "More".
            var text: String? = itemObj.optString("text", subGroupName ?: "")
            val availablePhone: Boolean = itemObj.optBoolean("availablePhone")
            val size: Size? = parseSize(itemObj.optJSONObject("size"))
            val hideOn: List<String>? = parseHideOn(itemObj.optJSONArray("hideOn"))
            val tintColor: String? = itemObj.optString("tintColor")
            val value: String? = itemObj.optString("value")
            val iconUrl: String? = itemObj.optString("iconUrl")
            val isButton: Boolean = itemObj.optBoolean("isButton")
            val padding: Padding? = parsePaddingConfig(itemObj.optJSONObject("padding"))
            val subText: String? = itemObj.optString("subText")
            val backgroundColor: String? = itemObj.optString("backgroundcolor")
            val overflow: Boolean = itemObj.optBoolean("overflow")
            // action here is the possibly overridden value from the type cases above, so
            // makeActionForState later sees the forced or defaulted name.
            val item: ToolbarItem = ToolbarItem(action, color, font, text, availablePhone, size, null, hideOn, tintColor,
                subGroup, value, iconUrl, isButton, backgroundColor, padding,subText,overflow)
            item.type = type
            // A fresh random guid is assigned on every parse, so re-parsing the same JSON gives
            // items with different ids.
            item.guid = UUID.randomUUID().toString()
            // Replaces any state map with a new empty one before the parsed states are added.
            item.itemStates = HashMap()

            //parse states
            val statesObj: JSONObject? = itemObj.optJSONObject("states")
            if (statesObj != null) {
                //parse states
                val parser: MapParser<PSConfigItemState> = itemStatesParser
                // The parsed states are used only when the parser returns a HashMap; any other Map
                // type is ignored, and the item keeps only built states.
                val itemStates: Map<String, PSConfigItemState>? = parser.parse(statesObj)
                if (itemStates is HashMap<*, *>) {
                    for ((key, parsedState) in itemStates.entries) {
                        // Each entry has its own try, so one bad state does not stop the rest. For
                        // a non-custom entry, "active" becomes "ACTIVE" via the root-locale
                        // uppercase, while an unknown key such as "hover" makes valueOf throw and
                        // is reported and skipped.
                        try {
                            if (parsedState.isCustom) {
                                //add custom state
                                item.setCustomState(key, parsedState)
                            } else {
                                //parse item state key
                                val state: ITEM_STATE = ITEM_STATE.valueOf(key.uppercase(Locale.ROOT))

                                //if state = active, override background colour with the brand colour
                                if (!brandColour.isNullOrEmpty() && state == ITEM_STATE.ACTIVE) {
                                    // The brand colour replaces the JSON background only on the
                                    // ACTIVE state, and only when a non-empty brand colour was
                                    // passed in.
                                    parsedState.backgroundColor = ColourUtils.convertRgbToColour(brandColour)
                                }

                                //add to collection
                                item.itemStates?.put(state, parsedState)
                            }
                        } catch (t: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    javaClass.getSimpleName(),
                                    t
                                )
                            )
                        }
                    }
                }
            }

            //parse default state
            var defaultState: PSConfigItemState? = item.getState(ITEM_STATE.DEFAULT)
            // A DEFAULT state from the JSON takes priority. Otherwise one is generated from the
            // item, the section padding and the item's array index.
            if (defaultState == null) {
                defaultState = makeDefaultState(item, itemPadding, i)
            }
            // The default state receives its action and icon before any clones are made below, so
            // cloned active and inactive states start from that configured state.
            makeActionForState(item, defaultState)

            //parse active state
            val activeState: PSConfigItemState? = item.getState(ITEM_STATE.ACTIVE)
            if (activeState != null) {
                // A JSON-supplied ACTIVE state gets its action from the same rules as the default
                // state.
                makeActionForState(item, activeState)
            }
            // Read before any synthesised states are added, so it reflects only what the JSON
            // provided.
            val inactiveState: PSConfigItemState? = item.getState(ITEM_STATE.INACTIVE)
            // A bookmark without a configured ACTIVE state gets one cloned from the default. It
            // swaps in the remove-bookmark action and the active bookmark icon.
            if (item.action == "Bookmark") {
                //check for active state
                if (activeState == null) {
                    //apply active styling
                    val bAStyling: PSConfigItemState = defaultState.clone()
                    val bAAction: PSConfigAction = PSConfigAction()
                    bAAction.name = ActionName.REMOVE_BOOKMARK.configName
                    bAStyling.action = bAAction
                    bAStyling.url = "bookmark_active_icon"

                    //add state to collection
                    item.itemStates?.put(ITEM_STATE.ACTIVE, bAStyling)
                }
            } else if (item.action == "login") {
                //check for active state
                if (activeState == null) {
                    //apply active styling
                    val lAStyling: PSConfigItemState = defaultState.clone()
                    // Relies on makeActionForState having given the login default state an action
                    // with an args map. The clone's VALUE is then changed from "login" to
                    // "logout".
                    lAStyling.label = "Log Out"
                    lAStyling.action.args["VALUE"] = "logout"

                    //add state to collection
                    item.itemStates?.put(ITEM_STATE.ACTIVE, lAStyling)
                }
                // Without a configured INACTIVE state, a disabled clone of the default is added.
                if (inactiveState == null) {
                    val lAStyling: PSConfigItemState = defaultState.clone()
                    lAStyling.enabled = false

                    //add state to collection
                    item.itemStates?.put(ITEM_STATE.INACTIVE, lAStyling)
                }

                //update states
                if (ReaderManagerInstance.getInstance().securityManager.hasSubscription()) {
                    // The subscription check comes first, so a subscribed user sees the disabled
                    // INACTIVE state even when also logged in. A logged-in user without a
                    // subscription gets ACTIVE.
                    item.currentState = ITEM_STATE.INACTIVE
                } else if (ReaderManagerInstance.getInstance().securityManager.isLoggedIn()) {
                    item.currentState = ITEM_STATE.ACTIVE
                }
            } else if (item.action == "registerAccount") {
                //check for active state
                if (activeState == null) {
                    // Without a configured ACTIVE state, a clone with an "Unregister Account"
                    // label is added. This ACTIVE state is shown once the security manager reports
                    // the user as registered.
                    val raStyling: PSConfigItemState = defaultState.clone()
                    raStyling.label = "Unregister Account"

                    //add state to collection
                    item.itemStates?.put(ITEM_STATE.ACTIVE, raStyling)
                }
                if (ReaderManagerInstance.getInstance().securityManager.isRegistered()) {
                    item.currentState = ITEM_STATE.ACTIVE
                }
            } else if (item.action == "toggleTextSize") {
                //check for active state
                if (activeState == null) {
                    //apply active styling
                    val bAStyling: PSConfigItemState = defaultState.clone()
                    // The synthesised active text-size state uses the font adjuster action with
                    // the active icon, a blue background and a white tint.
                    val bAAction: PSConfigAction = PSConfigAction()
                    bAAction.name = ActionName.FONT_ADJUSTER.configName
                    bAStyling.action = bAAction
                    bAStyling.url = "ic_active_textresize"
                    bAStyling.backgroundColor = Color.BLUE
                    bAStyling.tintColor = Color.WHITE

                    //add state to collection
                    item.itemStates?.put(ITEM_STATE.ACTIVE, bAStyling)
                }
            }

            //make actions for each of the custom states
            item.customStates?.let {
                // Only the state values are used. Each custom state gets an action from the same
                // rules as the default state.
                for ((key, value) in it) {
                    makeActionForState(item, value)
                }
            }

            //reset current state enum to default state if null
            if (item.currentState == null) {
                // An item ends up in DEFAULT unless one of the login or registration checks above
                // chose another state.
                item.currentState = ITEM_STATE.DEFAULT
            }
            return item
        } catch (e: Exception) {
            // Any exception drops the whole item. parseToolbarItems then leaves it out of its
            // list.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
        return null
    }

    /**
     * Generates an action within the given [defaultState]
     * @param config Config node
     * @param defaultState State object we are to apply the action to
     */
    protected open fun makeActionForState(config: ToolbarItem, defaultState: PSConfigItemState) {
        // An item whose action is "None" is left untouched, so its states keep whatever action
        // they already had. Every other action, including an empty or null one, builds a new
        // PSConfigAction that is assigned to the state only if its final name is not empty.
        try {
            //if configured, make action
            if (("None" != config.action)) {
                //local object for action building
                val action: PSConfigAction = PSConfigAction()

                //start from the configured action name
                action.name = config.action

                // The name starts as the configured action. Known action names map to reader
                // actions, and several also set a default icon on the state.
                when (config.action) {
                    "Bookmark" -> {
                        // The default bookmark state adds a bookmark. parseToolbarItem clones this
                        // state to build the remove-bookmark active state.
                        action.name = ActionName.ADD_BOOKMARK.configName
                        defaultState.url = "bookmark_inactive_icon"
                    }
                    "Print" -> {
                        action.name = ActionName.PRINT_PAGE.configName
                        defaultState.url = "ic_print_black_24dp"
                    }
                    "Share" -> {
                        action.name = ActionName.SHARE_PAGE.configName
                        defaultState.url = "share_icon_svg"
                    }
                    "Settings" -> {
                        // The custom view name is the action string itself, "Settings".
                        defaultState.url = "settings_icon_svg"
                        action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args["CUSTOM_VIEW"] = config.action
                    }
                    "Editions", "PageBrowser" -> {
                        // The item's text is passed along as VALUE, beside the action name as the
                        // custom view.
                        action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args["CUSTOM_VIEW"] = config.action
                        action.args["VALUE"] = config.text
                    }
                    "BackNavigationController", "MyContent" -> {
                        action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args["CUSTOM_VIEW"] = config.action
                        action.args["VALUE"] = config.text
                    }
                    "toggleTts" -> {
                        // Text-to-speech items get the speech dialog action and the "ic_tts" icon.
                        action.name = ActionName.TOGGLE_TTS_DIALOG.configName
                        defaultState.url = "ic_tts"
                        action.args = HashMap()
                        action.args["CUSTOM_VIEW"] = config.action
                    }
                    "toggleTextSize" -> {
                        action.name = ActionName.FONT_ADJUSTER.configName
                        defaultState.url = "ic_textresize"
                        action.args = HashMap()
                        action.args["CUSTOM_VIEW"] = config.action
                    }
                    "login" -> {
                        // The VALUE "login" set here is the argument that parseToolbarItem changes
                        // to "logout" in the cloned active state.
                        action.name = ActionName.ACCESS_CHECK_USER.configName
                        action.args = HashMap()
                        action.args["VALUE"] = config.action
                    }
                    "registerAccount" -> {
                        // Registration needs no arguments, so args is left as constructed.
                        action.name = ActionName.REGISTER_ACCOUNT.configName
                    }
                    "BackToSection" -> {
                        action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args["CUSTOM_VIEW"] = (if (!TextUtils.isEmpty(config.action))
                            config.action
                        else
                            config.type)
                    }
                    // Reached for items whose action parseToolbarItem set to OPEN_CUSTOM_MENU, and
                    // for JSON that names it directly. For a type other than data, textsize or
                    // submenu, the name stays OPEN_CUSTOM_MENU and no args are built.
                    ActionName.OPEN_CUSTOM_MENU.configName -> {
                        when (config.type) {
                            "data" -> {
                                action.name = ActionName.OPEN_CUSTOM_MENU.configName
                                action.args = HashMap()
                                action.args["TITLE"] = "Data management"
                                action.args["CUSTOM_VIEW"] = config.type

                                //set default icon
                                if (TextUtils.isEmpty(defaultState.url)) {
                                    // The data icon is a fallback only; an icon already on the
                                    // state is kept.
                                    defaultState.url = "data_usage"
                                }
                            }
                            "textsize" -> {
                                action.name = ActionName.OPEN_CUSTOM_MENU.configName
                                action.args = HashMap()
                                action.args["TITLE"] = "Change text size"
                                action.args["CUSTOM_VIEW"] = config.type

                                //set default icon
                                if (TextUtils.isEmpty(defaultState.url)) {
                                    defaultState.url = "ic_font_size_black_24dp"
                                }
                            }
                            "submenu" -> {
                                action.name = ActionName.OPEN_CUSTOM_MENU.configName
                                action.args = HashMap()
                                // A submenu's title is the item's text, which may be the subgroup
                                // name used as a fallback in parseToolbarItem.
                                action.args["TITLE"] = config.text
                                action.args["CUSTOM_VIEW"] = config.type
                            }
                        }
                    }
                    // Closing a view needs no arguments.
                    ActionName.CLOSE_VIEW.configName -> {
                        action.name = ActionName.CLOSE_VIEW.configName
                    }
                    else -> {
                        // Unrecognised action names are resolved by the item type instead.
                        when (config.type) {
                            "webview", "contact" -> {
                                action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                                action.args = HashMap()
                                action.args["CUSTOM_VIEW"] = config.type
                                // Web and contact items open a custom view named by the type, with
                                // the item's value as URI.
                                action.args["URI"] = config.value
                            }
                            "helper" -> {
                                //icon
                                if (TextUtils.isEmpty(defaultState.url)) {
                                    defaultState.url = "info"
                                }
                                action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                                action.args = HashMap()
                                action.args["CUSTOM_VIEW"] = config.type
                            }
                            else -> {
                                // An action already on the state, for example from the JSON states
                                // or a built-in child, is reused together with its args map. Only
                                // when none exists is a custom view named by the action, or by the
                                // type if the action is empty, opened.
                                if (defaultState.action != null) {
                                    action.name = defaultState.action.name
                                    action.args = defaultState.action.args
                                } else {
                                    action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                                    action.args = HashMap()
                                    action.args["CUSTOM_VIEW"] = if (!TextUtils.isEmpty(config.action)) config.action else config.type
                                }
                            }
                        }
                    }
                }

                //assign fallback action by type, or apply type styling
                if (TextUtils.isEmpty(action.name)) {
                    // This fallback runs only when the resolved name is still empty or null, for
                    // example when a reused state action had no name. Web and contact types then
                    // open the URI directly instead of through a custom view.
                    when (config.type) {
                        "webview", "contact" -> {
                            action.name = ActionName.OPEN_URI.configName
                            action.args = HashMap()
                            action.args["URI"] = config.value
                        }
                        "helper" -> {
                            //icon
                            if (TextUtils.isEmpty(defaultState.url)) {
                                defaultState.url = "info"
                            }
                            action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                            action.args = HashMap()
                            action.args["CUSTOM_VIEW"] = config.type
                        }
                        else -> {
                            action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                            action.args = HashMap()
                            action.args["CUSTOM_VIEW"] = config.type
                        }
                    }
                } else {
                    // With a name resolved, the type may still restyle the state. Helper items get
                    // an icon if they have none, and login items get a fixed blue background with
                    // white text.
                    when (config.type) {
                        "helper" -> {
                            //icon
                            if (TextUtils.isEmpty(defaultState.url)) {
                                defaultState.url = "helper_screens"
                            }
                        }
                        "login" -> {
                            defaultState.backgroundColor = Color.parseColor("#38618D")
                            defaultState.textColor = Color.WHITE
                        }
                    }
                }

                //assign action if not null
                if (!TextUtils.isEmpty(action.name)) {
                    // The same action object is shared with the state. For a back navigation item
                    // it is also placed on the ACTIVE entry of config.states, when that entry
                    // exists.
                    defaultState.action = action
                    if (config.action == "BackNavigationController") {
                        //check that we have an active state
                        if (config.states?.containsKey(ITEM_STATE.ACTIVE) == true) {
                            config.states?.get(ITEM_STATE.ACTIVE)?.action = action
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The state may be left partly updated, for instance with a new icon but no action,
            // when the exception happens mid-way.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
    }

    /**
     * Parses a [ToolbarItem] from a subgroup item config node.
     * @param index Index of item.
     * @param itemJson JSON config node.
     * @return [ToolbarItem] if it could be created.
     */
    protected open fun parseSubgroupItem(index: Int, itemJson: JSONObject): ToolbarItem? {
        //create main object
        var subItem: ToolbarItem? = null
        // Sub-items carry a null action, black colour, text, value and icon only. Their behaviour
        // comes entirely from the action placed on their default state.
        try {
            //parse object
            val name: String? = itemJson.optString("text")
            val value: String? = itemJson.optString("value")
            val iconUrl: String? = itemJson.optString("iconUrl")
            subItem = ToolbarItem(null, "rgb(0, 0, 0)", null,
                name, null, null, null,
                null, null, null, value,
                iconUrl)
            // A missing "type" gives an empty string, which takes the default branch below.
            subItem.type = itemJson.optString("type")

            //make default state
            val defaultState: PSConfigItemState = makeDefaultState(subItem, null, index)

            //make action for state
            val action: PSConfigAction = PSConfigAction()
            // Every branch assigns this action to the state, even the default branch, where no
            // name is set here.
            action.args = HashMap()

            //path for subgroup type
            when (subItem.type) {
                "contact" -> {
                    // Contact entries open an email, using the entry's "value" as the address.
                    action.name = ActionName.OPEN_EMAIL.configName
                    action.args["EMAIL"] = subItem.value
                    defaultState.action = action
                }
                "privacyOptions" -> {
                    action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args["CUSTOM_VIEW"] = subItem.type
                    defaultState.action = action
                }
                "helper" -> {
                    action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args["CUSTOM_VIEW"] = subItem.type
                    defaultState.action = action
                }
                "webview", "custom" -> {
                    action.name = ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args["CUSTOM_VIEW"] = subItem.type
                    // Web and custom entries pass the text as VALUE and the value as URI, for
                    // example a title and a page address.
                    action.args["VALUE"] = subItem.text
                    action.args["URI"] = subItem.value
                    defaultState.action = action
                }
                else ->                 //apply default
                    defaultState.action = action
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
        // The item is returned even when a later step threw. It is null only if the failure came
        // before or during its construction.
        return subItem
    }

    /**
     * Generates a default [PSConfigItemState] from the given values.
     * @param config Parsed config node.
     * @param itemPadding Item section padding.
     * @param i Index of node in array.
     * @return Generated state.
     */
    protected open fun makeDefaultState(
        config: ToolbarItem,
        itemPadding: Padding?,
        i: Int
    ): PSConfigItemState {
        // A new StateMachineUtils is created on each call, and the whole result comes from it.
        // Subclasses can override this method to change how default states are built.
        return StateMachineUtils().makeDefaultState(config, itemPadding, i)
    }

    /**
     * Returns null for a null or empty array. Otherwise every entry is kept in order, including
     * duplicates.
     */
    override fun parseHideOn(node: JSONArray?): List<String>? {
        if (node != null) {
            try {
                val total: Int = node.length()
                if (total > 0) {
                    var i: Int = 0
                    val values: MutableList<String> = ArrayList()
                    while (i < total) {
                        // optString converts non-string entries, such as numbers, to their string
                        // form instead of skipping them.
                        values.add(node.optString(i))
                        i++
                    }
                    return values
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.getSimpleName(),
                        t
                    )
                )
            }
        }
        return null
    }

    /**
     * Missing "height" or "width" values become 0.
     */
    override fun parseSize(node: JSONObject?): Size? {
        if (node != null) {
            try {
                return Size(node.optInt("height"), node.optInt("width"))
            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.getSimpleName(),
                        t
                    )
                )
            }
        }
        return null
    }

    /**
     * Each read builds a new parser for the same config instance; nothing is cached between reads.
     */
    override val fontParser: FontsConfigParser
        /**
         * Creates a FontsConfigParser for the config instance.
         * @return FontsConfigParser reference.
         */
        get() {
            return FontsConfigParser(configInstance)
        }

    /**
     * Each read builds a new map parser around a new ConfigItemStateParser, so parseToolbarItem
     * gets a fresh one per item.
     */
    override val itemStatesParser: MapParser<PSConfigItemState>
        /**
         * Gets a map states parser.
         * @return MapParser reference.
         */
        get() {
            return MapParser<PSConfigItemState>(ConfigItemStateParser())
        }

    /**
     * A missing colour gives an empty string and a missing height gives 0.
     */
    override fun parseKeylineConfig(node: JSONObject?): Keyline? {
        if (node != null) {
            try {
                return Keyline(
                    node.optString("backgroundcolor"),
                    node.optInt("height")
                )
            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.getSimpleName(),
                        t
                    )
                )
            }
        }
        return null
    }

    override fun parsePaddingConfig(node: JSONObject?): Padding? {
        if (node != null) {
            // JSON values are multiplied by the screen density scale and rounded. At scale 2.75,
            // left 8 becomes 22 and top 5 becomes 14 (13.75 rounded). Missing sides are 0.
            try {
                //retrieve screen density
                val scale: Float = DeviceUtils.getScreenDensityScale(
                    configInstance.readerManager
                        .applicationContext
                )

                //apply scale to values
                return Padding(
                    (node.optInt("bottom") * scale).roundToInt(),
                    (node.optInt("left") * scale).roundToInt(),
                    (node.optInt("right") * scale).roundToInt(),
                    (node.optInt("top") * scale).roundToInt()
                )
            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.getSimpleName(),
                        t
                    )
                )
            }
        }
        return null
    }

    /**
     * The node is ignored. parseToolbar and parseToolbarConfig therefore always put null corners
     * into their models.
     */
    override fun parseRoundedCorners(node: JSONArray?): List<Any?>? {
        //rounded corners are not parsed
        return null
    }

    companion object {
        /**
         * The item type set on the built-in data toggles, marking them as checkbox entries.
         */
        private const val ITEM_TYPE_CHECKBOX: String = "toggleItem"
    }
}

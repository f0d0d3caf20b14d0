/*
 * Turns a menu JSON node into a Menu whose item groups each hold toolbar items, handing item
 * parsing to a ToolbarConfigParser. parseMenu reads the colour and header fields and passes the
 * "itemgroups" array to parseItemGroups, which calls parseToolbarItems once per group. Both
 * methods report any thrown error through ReaderManager and return null instead of throwing.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.ItemGroup
import com.sollario.configlib.model.Menu
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONArray
import org.json.JSONObject

open class MenuConfigParser (protected val configInstance: ConfigInstance): IMenuConfigParser {

    /**
     * Parse a menu node
     */
    override fun parseMenu(node: JSONObject?): Menu? {
        if (node != null) {
            // optString yields an empty string for a missing key, so absent text fields become ""
            // rather than null; only a null node gives a null Menu.
            try {
                //Create the Menu object
                return Menu(

                    node.optString("backgroundcolor"),
                    node.optString("headertext"),
                    node.optString("highlightcolor"),
                    parseItemGroups(node.optJSONArray("itemgroups"))

                )

            } catch (throwable: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName,
                        throwable
                    )
                )
            }
        }
        return null
    }

    /**
     * Returns null for a null node, an empty array or any thrown error, so callers never receive
     * an empty list.
     */
    override fun parseItemGroups(node:JSONArray?) :List<ItemGroup>?{
        if (node != null) {
            try {
                //check we have at least 1 item to process
                val total = node.length()
                // With a total of 0 the method skips the loop and falls through to the null
                // return.
                if (total > 0) {
                    //Prepare our returning list
                    val itemGroups = ArrayList<ItemGroup>()

                    //loop through the group
                    for (counter in 0 until total) {
                        // Entries that are not JSON objects are skipped, so three entries with one
                        // string among them give two groups; because the catch sits outside the
                        // loop, one failing group discards the whole list.
                        node.optJSONObject(counter)?.let { itemGroup->

                            //create a Itemgroup
                            itemGroups.add(
                                ItemGroup(
                                    itemGroup.optBoolean("circleImage"),
                                    itemConfigParser.parseToolbarItems(itemGroup.optJSONArray("items"))?.toMutableList(),
                                    itemGroup.optString("name"),
                                    itemGroup.optString("type"),
                                    itemGroup.optString("value")
                                )
                            )
                        }
                    }
                    //Trim the list to its size
                    itemGroups.trimToSize()
                    return itemGroups
                }

            } catch (throwable: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName,
                        throwable
                    )
                )
            }
        }

        return null
    }

    /**
     * The getter builds a new ToolbarConfigParser on every read, so the loop above creates one per
     * group and none is reused.
     */
    override val itemConfigParser: ToolbarConfigParser get() =  ToolbarConfigParser(configInstance)

}

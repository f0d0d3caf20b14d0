/*
 * Builds a Settings object from a settings node by parsing its "footer" and "header" objects as
 * toolbar configs and its "itemgroups" array through MenuConfigParser. Any thrown error is
 * reported through ReaderManager and yields null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Settings
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONObject

open class SettingsConfigParser (protected val configInstance: ConfigInstance): ISettingsConfigParser {

    /**
     * Parse a Settings node
     */
    override fun parseSettings(node: JSONObject?): Settings? {
        if (node != null) {
            // The footer uses the parseToolbarConfig defaults, while the header is passed
            // isHeader=true and backgroundColor=-1; a missing key hands null to the sub-parser.
            try {
                //Create the Settings object
                return Settings(
                    toolbarConfigParser.parseToolbarConfig(node.optJSONObject("footer")),
                    toolbarConfigParser.parseToolbarConfig(node.optJSONObject("header"), isHeader=true, backgroundColor=-1),
                    menuConfigParser.parseItemGroups(node.optJSONArray("itemgroups"))?.toMutableList(),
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
     * Both getters build a fresh parser on every read, so each parseSettings call constructs new
     * instances.
     */
    override val toolbarConfigParser: ToolbarConfigParser get() =  ToolbarConfigParser(configInstance)

    override val menuConfigParser: MenuConfigParser get() =  MenuConfigParser(configInstance)

}

/*
 * Converts the configuration's archive array into Archive models, each with its Item list and
 * supplement group guids. parseArchive walks the array and hands each object's nested arrays to
 * parseArchiveItems and parseSupplementGroupGuids. All three return null for a null node or an
 * empty array. Each one reports any Throwable it catches to ReaderManager and then returns null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Archive
import com.sollario.configlib.model.Item
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONArray

open class ArchiveConfigParser(protected val configInstance: ConfigInstance) : IArchiveConfigParser {

    /**
     * Entries that aren't objects are skipped. A failure inside a nested helper is caught there
     * and leaves only that field null. dateSelectorStartDate passes a null fallback, so a missing
     * key gives null rather than the empty string the other string fields get.
     */
    override fun parseArchive(node: JSONArray?): List<Archive>? {
        if (node == null) return null
        try {
            val length = node.length()
            if (length > 0) {
                val list = ArrayList<Archive>()
                for (i in 0 until length) {
                    val obj = node.optJSONObject(i)
                    if (obj != null) list.add(Archive(
                        archiveLimit = obj.optInt("archivelimit"),
                        id = obj.optInt("id"),
                        items = parseArchiveItems(obj.optJSONArray("items")),
                        layout = obj.optString("layout"),
                        name = obj.optString("name"),
                        supplements = parseSupplementGroupGuids(obj.optJSONArray("supplementgroupguids")),
                        dateSelectorStartDate = obj.optString("dateselectorstartdate", null)
                    ))
                }
                list.trimToSize()
                return list
            }
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * Two lock flags come from keys that differ only in case: isLockedTemp from "isLocked" and
     * isLocked from "islocked". org.json keys are case-sensitive, so each flag is false unless its
     * exact key is present. logoPath is read from "logo".
     */
    override fun parseArchiveItems(node: JSONArray?): List<Item>? {
        if (node == null) return null
        try {
            val length = node.length()
            if (length > 0) {
                val list = ArrayList<Item>()
                for (i in 0 until length) {
                    val obj = node.optJSONObject(i)
                    if (obj != null) list.add(Item(
                        applicationGUID = obj.optString("applicationGUID"),
                        defaultLockState = obj.optBoolean("defaultlockstate"),
                        guid = obj.optString("guid"),
                        isLockedTemp = obj.optBoolean("isLocked"),
                        isLocked = obj.optBoolean("islocked"),
                        name = obj.optString("name"),
                        type = obj.optString("type"),
                        publishedJsonDomain = obj.optString("publishedJsonDomain"),
                        datePicker = obj.optBoolean("datepicker"),
                        logoPath = obj.optString("logo"),
                        trackingName = obj.optString("trackingName"),
                        nameOverride = obj.optString("nameoverride"),
                        coverType = obj.optString("covertype")
                    ))
                }
                list.trimToSize()
                return list
            }
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * optString keeps every position and turns a non-string into its text, so ["g1", 2] gives
     * ["g1", "2"].
     */
    override fun parseSupplementGroupGuids(node: JSONArray?): List<String>? {
        if (node == null) return null
        try {
            val length = node.length()
            if (length > 0) {
                val list = ArrayList<String>()
                for (i in 0 until length) {
                    list.add(node.optString(i))
                }
                list.trimToSize()
                return list
            }
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }
}

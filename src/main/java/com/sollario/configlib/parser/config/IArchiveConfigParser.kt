/*
 * Contract for reading the archive array into Archive entries, item arrays into Item lists and
 * supplement group guid arrays into strings, all nullable.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Archive
import com.sollario.configlib.model.Item
import org.json.JSONArray

interface IArchiveConfigParser {
    fun parseArchive(node: JSONArray?): List<Archive>?
    fun parseArchiveItems(node: JSONArray?): List<Item>?
    fun parseSupplementGroupGuids(node: JSONArray?): List<String>?
}

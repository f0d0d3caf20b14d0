/*
 * Maps a cache record to and from a SQLite row. The companion object supplies the table's create
 * and drop statements and rebuilds an entry from a cursor. getContentValues turns an entry back
 * into column values for an insert or update. Both directions keep headers as the text of a JSON
 * object, so they must agree on that encoding.
 */
package com.selrator.cache

import android.content.ContentValues
import android.database.Cursor
import org.json.JSONObject

/**
 * One row of the cache table: the file holding a cached url's body, its expiry times, and the
 * response headers (stored as a JSON object).
 */
class CacheEntry(
        val url: String,
        val path: String,
        val softTtl: Long,
        val ttl: Long,
        val modified: Long,
        val eTag: String?,
        val headers: Map<String, String>
) {

    /**
     * The companion implements Table for this class, so callers reach the schema and the cursor
     * reader through CacheEntry itself.
     */
    companion object : Table<CacheEntry> {
        const val TableName = "Cache"
        const val UrlColumn = "url"
        const val PathColumn = "path"
        const val SoftTtlColumn = "softTtl"
        const val TtlColumn = "ttl"
        const val ModifiedColumn = "modified"
        const val ETagColumn = "eTag"
        const val HeadersColumn = "headers"

        @JvmField
        val Columns = arrayOf(UrlColumn, PathColumn, SoftTtlColumn, TtlColumn, ModifiedColumn, ETagColumn, HeadersColumn)

        override val createStatements: List<String>
            get() = listOf("""CREATE TABLE $TableName (
                    |   $UrlColumn TEXT PRIMARY KEY NOT NULL,
                    |   $PathColumn TEXT NOT NULL,
                    |   $SoftTtlColumn INTEGER NOT NULL,
                    |   $TtlColumn INTEGER NOT NULL,
                    |   $ModifiedColumn INTEGER NOT NULL,
                    |   $ETagColumn TEXT,
                    |   $HeadersColumn TEXT
                    |)""".trimMargin())

        override val dropStatements: List<String>
            get() = listOf("DROP TABLE IF EXISTS $TableName")

        /**
         * Columns are looked up by name, so their order in the cursor does not matter, but
         * getColumnIndexOrThrow throws if one is missing. A null headers cell parses as "{}" and
         * gives an empty map; {"Content-Type":"text/html"} gives a one-entry map.
         */
        override fun fromCursor(cursor: Cursor): CacheEntry {
            val json = JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(HeadersColumn)) ?: "{}")
            val headers = HashMap<String, String>()
            json.keys().forEach { headers[it] = json.getString(it) }
            return CacheEntry(
                    cursor.getString(cursor.getColumnIndexOrThrow(UrlColumn)),
                    cursor.getString(cursor.getColumnIndexOrThrow(PathColumn)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(SoftTtlColumn)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(TtlColumn)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(ModifiedColumn)),
                    cursor.getString(cursor.getColumnIndexOrThrow(ETagColumn)),
                    headers)
        }
    }

    internal fun getContentValues(): ContentValues = ContentValues(7).apply {
        put(UrlColumn, url)
        put(PathColumn, path)
        put(SoftTtlColumn, softTtl)
        put(TtlColumn, ttl)
        put(ModifiedColumn, modified)
        put(ETagColumn, eTag)
        // Headers are stored as JSON text, the form fromCursor parses back; a null eTag is stored
        // as SQL NULL.
        put(HeadersColumn, JSONObject(headers as Map<*, *>).toString())
    }
}

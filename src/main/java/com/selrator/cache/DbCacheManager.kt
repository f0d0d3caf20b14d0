/*
 * Stores HTTP responses for a Volley-style cache. Each response body goes into a file in the
 * images folder, and its metadata goes into a SQLite row keyed by URL. `put` writes the file first
 * and then inserts the row. `get` reads the row back and rebuilds a `Cache.Entry` from the file.
 * URLs flagged through `markRefreshNeeded` miss exactly once. The reference table records which
 * keys point at others, and `cleanUp` keeps expired entries alive while any reference points to
 * them. All database work runs through `transaction`, one transaction per call.
 */
package com.selrator.cache

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.lorvalor.android.volley.Cache

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.util.Collections

class DbCacheManager @JvmOverloads constructor(
        private val context: Context,
        private val imagesDir: File,
        private val dbHelper: SQLiteOpenHelper = DbHelper(context, Name, Version)
) : CacheManager, Cache {
    // Keys whose next lookup is skipped once so that a fresh copy gets fetched.
    private val ignoredCacheValues: MutableSet<String?> = Collections.synchronizedSet(HashSet<String?>())

    /**
     * `SQLiteOpenHelper` returns its already-open database on repeat calls, so every `transaction`
     * step uses the same connection.
     */
    private val database: SQLiteDatabase
        get() = dbHelper.writableDatabase

    /**
     * The folder is created on first access if absent, so callers need not prepare it.
     */
    private val imagesDirectory: File
        get() {
            if (!imagesDir.exists()) {
                imagesDir.mkdirs()
            }
            return imagesDir
        }

    override fun initialize() {
    }

    override fun get(key: String?): Cache.Entry? = key?.let {
        // `remove` returns true only if the key was flagged, so a flagged key misses once and the
        // flag is cleared.
        when (ignoredCacheValues.remove(it)) {
            true -> null
            else -> getCacheEntry(it)?.let { entry ->
                File(entry.path).run {
                    when {
                        // A row whose file is gone or is a directory counts as a miss rather than
                        // an error.
                        !exists() || isDirectory -> null
                        else -> Cache.Entry().apply {
                            softTtl = entry.softTtl
                            ttl = entry.ttl
                            serverDate = entry.modified
                            etag = entry.eTag
                            // The stored header map is copied so that adding the location header
                            // below does not change the parsed entry.
                            responseHeaders = HashMap(entry.headers).also { headers ->
                                data = when {
                                    // Images are served by their file location rather than their bytes.
                                    isImage(extractContentType(headers)) -> {
                                        // Here `data` holds the path bytes, the same form `put`
                                        // recognises under this header.
                                        headers[VolleyLocationHeader] = path
                                        path.toByteArray()
                                    }
                                    else -> inputStream().use { input -> input.readBytes() }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun put(key: String?, entry: Cache.Entry?) {
        if (key == null) return
        if (entry == null) return
        val data: ByteArray = entry.data ?: return

        val file = makeFile(key)
        transaction {
            val inputStream: InputStream? =
                    when {
                        entry.responseHeaders.containsKey(VolleyLocationHeader) -> {
                            // Under this header the data bytes hold a file path, not content.
                            // Only a path inside the images folder is copied; any other stores nothing.
                            val uriStr = String(data)
                            val from = File(uriStr)
                            // The separator is appended so that a sibling such as "images2" does
                            // not pass as inside "images". The non-local return leaves
                            // `transaction` without marking it successful, so nothing is
                            // committed.
                            if (!from.canonicalPath.startsWith(imagesDirectory.canonicalPath + File.separator)) return
                            when (file) {
                                // If the source is already the target file, nothing is copied, but
                                // the row is still written.
                                from -> null
                                else -> from.inputStream()
                            }
                        }

                        else -> data.inputStream()
                    }

            when (inputStream) {
                null -> null
                else -> try {
                    inputStream.use { input ->
                        file.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                } catch (e: Exception) {
                    // A failed copy returns before the row insert, so no metadata points at a
                    // partial file.
                    return
                }
            }

            // A completed store satisfies a pending refresh, so the one-shot miss flag is dropped.
            ignoredCacheValues.remove(key)
            // `CONFLICT_REPLACE` overwrites any conflicting row with the new metadata.
            insertWithOnConflict(CacheEntry.TableName, null,
                    CacheEntry(key, file.absolutePath, entry.softTtl, entry.ttl, entry.serverDate,
                            entry.etag, entry.responseHeaders).getContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    override fun invalidate(key: String?, fullExpire: Boolean) {
    }

    override fun remove(key: String?) {
    }

    override fun clear() {
    }

    override fun markRefreshNeeded(url: String?) {
        ignoredCacheValues.add(url)
    }

    override fun hasCache(key: String?): Boolean {
        if (key == null) return false
        return transaction {
            // The TTL is compared with `currentTimeMillis`, so an expired row reports false even
            // though `get` would still return it.
            val query = query(CacheEntry.TableName,
                    arrayOf(CacheEntry.UrlColumn),
                    "${CacheEntry.UrlColumn} = ? AND ${CacheEntry.TtlColumn} > ${System.currentTimeMillis()}",
                    arrayOf(key),
                    null,
                    null,
                    null,
                    "1")
            query.use {
                // `moveToFirst` is false on an empty cursor, which gives the no-cache answer.
                it.moveToFirst()
            }
        }
    }

    /**
     * There is no TTL filter here, so expired rows are returned and freshness is left to the
     * `ttl`/`softTtl` fields.
     */
    private fun getCacheEntry(url: String): CacheEntry? =
        transaction {
            val query = query(CacheEntry.TableName,
                    CacheEntry.Columns,
                    "${CacheEntry.UrlColumn} = ?",
                    arrayOf(url), null, null, null, "1")
            query.use {
                when {
                    it.moveToFirst() -> CacheEntry.fromCursor(it)
                    else -> null
                }
            }
        }

    override fun addReferences(fromKey: String, toKeys: MutableList<String>) {
        transaction {
            // `CONFLICT_IGNORE` skips a pair that violates a table constraint instead of aborting
            // the batch.
            toKeys.forEach { toKey ->
                insertWithOnConflict(Reference.tableName, null,
                        Reference(fromKey, toKey).getContentValues(),
                        SQLiteDatabase.CONFLICT_IGNORE)
            }
        }
    }

    override fun removeReference(fromKey: String, toKey: String) {
        transaction {
            delete(Reference.tableName,
                    "${Reference.fromColumn} = ? AND ${Reference.toColumn} = ?",
                    arrayOf(fromKey, toKey))
        }
    }

    override fun removeReferences(fromKey: String) {
        transaction {
            delete(Reference.tableName,
                    "${Reference.fromColumn} = ?",
                    arrayOf(fromKey))
        }
    }

    override fun getReferences(fromKey: String): MutableList<String> =
        transaction {
            arrayListOf<String>().apply {
                query(Reference.tableName,
                        Reference.columns,
                        "${Reference.fromColumn} = ?",
                        arrayOf(fromKey),
                        null,
                        null,
                        Reference.rowId).use {
                    // Targets are collected in the order given by `Reference.rowId`.
                    while (it.moveToNext()) {
                        val ref = Reference.fromCursor(it)
                        this += ref.to
                    }
                }
            }
        }

    @Throws(IOException::class)
    override fun read(url: String): Reader? =
        transaction {
            query(CacheEntry.TableName,
                    CacheEntry.Columns,
                    "${CacheEntry.UrlColumn}=?",
                    arrayOf(url),
                    null,
                    null,
                    null,
                    "1").use {
                when {
                    it.moveToFirst() -> {
                        val entry = CacheEntry.fromCursor(it)
                        // The caller owns this reader and must close it. A missing file throws
                        // `FileNotFoundException`.
                        InputStreamReader(FileInputStream(entry.path), "UTF-8")
                    }
                    else -> null
                }
            }
        }

    override fun cleanUp() {
        transaction {
            // A row is deleted only when it is expired and no reference targets its URL. For
            // example, an expired page that another key still references survives.
            execSQL("""
                    |DELETE FROM ${CacheEntry.TableName}
                    |   WHERE
                    |       ${CacheEntry.TtlColumn} < ${System.currentTimeMillis()}
                    |       AND ${CacheEntry.UrlColumn} NOT IN (
                    |		    SELECT DISTINCT ${Reference.toColumn} FROM ${Reference.tableName}
                    |	    )
                    |""".trimMargin())
        }

        // Remove image files that no cache entry points to any more.
        imagesDirectory.listFiles()?.forEach { image ->
            transaction {
                // Each file is checked in its own transaction. A file with no row whose path
                // column equals its path is deleted.
                query(CacheEntry.TableName, CacheEntry.Columns,
                        "${CacheEntry.PathColumn}=${DatabaseUtils.sqlEscapeString(image.path)}",
                        null, null, null, null, null).use {
                    if (it.count == 0) {
                        image.delete()
                    }
                    it.close()
                }
            }
        }
    }

    /**
     * The name is the URL hash in base 36. For example, "a" hashes to 97, which gives "2p". URLs
     * with equal hashes share one file.
     */
    fun makeFile(url: String): File {
        return File(imagesDirectory, url.hashCode().toString(36))
    }

    /**
     * The work commits only if `action` returns normally. An exception or a non-local return ends
     * the transaction uncommitted.
     */
    private inline fun <R> transaction(action: SQLiteDatabase.() -> R): R {
        database.beginTransaction()
        try {
            val result = database.action()
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }

    companion object {
        const val Name = "ContentDb"
        const val Version = 3

        private const val VolleyLocationHeader = "Volley-Location"
        private const val ContentTypeHdr = "Content-Type"

        /**
         * For example, "text/html; charset=utf-8" yields "text/html".
         */
        private fun extractContentType(headers: Map<String, String>): String? =
            when (val contentType = headers[ContentTypeHdr]) {
                null -> null
                else -> contentType.split(";")[0]
            }

        /**
         * The comparison is case-insensitive, so "IMAGE/PNG" counts as an image.
         */
        private fun isImage(contentType: String?): Boolean =
            when (contentType) {
                null -> false
                else -> contentType.lowercase().startsWith("image/")
            }
    }
}

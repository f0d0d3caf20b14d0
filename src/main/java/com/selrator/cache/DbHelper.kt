/*
 * Creates and rebuilds the cache's SQLite schema from the table definitions.
 */
package com.selrator.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DbHelper(context: Context, name: String, version: Int) : SQLiteOpenHelper(context, name, null, version) {
    /**
     * Tables are created in list order, which puts `CacheEntry` first and `Reference` second.
     */
    private val tables: List<Table<*>> = listOf(CacheEntry, Reference)

    override fun onCreate(db: SQLiteDatabase?) {
        if (db == null) return
        tables.forEach {
            it.createStatements.forEach { statement ->
                db.execSQL(statement)
            }
        }
    }

    /**
     * Any version change discards all cached data.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (db == null) return

        // Drop in reverse order of creation, then rebuild.
        for(i in tables.lastIndex downTo 0) {
            tables[i].dropStatements.forEach { statement ->
                db.execSQL(statement)
            }
        }

        onCreate(db)
    }
}

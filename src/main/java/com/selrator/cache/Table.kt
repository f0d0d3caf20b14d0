/*
 * Contract each cached table type implements for its schema SQL and row mapping.
 */
package com.selrator.cache

import android.database.Cursor

interface Table<T> {
    val createStatements: List<String>
    val dropStatements: List<String>

    fun fromCursor(cursor: Cursor): T
}

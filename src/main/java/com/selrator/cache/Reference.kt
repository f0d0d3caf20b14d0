/*
 * Stores directed string pairs in the Saved SQLite table. The companion object implements Table to
 * supply the create and drop SQL and to rebuild a Reference from a cursor row, while
 * getContentValues produces the matching insert values. Column names are exposed through getters
 * over private constants.
 */
package com.selrator.cache

import android.content.ContentValues
import android.database.Cursor

class Reference(val from: String, val to: String) {

    companion object : Table<Reference> {

        val tableName: String
            get() = TableName

        val fromColumn: String
            get() = FromColumn

        val toColumn: String
            get() = ToColumn

        val isRead: String
            get() = IsRead

        val rowId: String
            get() = RowId

        val columns: Array<String>
            get() = Columns

        /**
         * The composite primary key lets each from/to pair appear only once, and trimMargin strips
         * the '|' margins from the statement.
         */
        override val createStatements: List<String>
            get() = listOf("""CREATE TABLE $tableName (
                    |   $fromColumn TEXT NOT NULL,
                
                    |   $toColumn TEXT NOT NULL,
                    |   PRIMARY KEY ($fromColumn, $toColumn)
                    )""".trimMargin())

        override val dropStatements: List<String>
            get() = listOf("DROP TABLE IF EXISTS $tableName")

        /**
         * Matches columns by name, so their order and any extra columns are ignored. It reads only
         * the cursor's current row and throws IllegalArgumentException when either key column is
         * missing or null.
         */
        override fun fromCursor(cursor: Cursor): Reference {
            var from: String? = null
            var to: String? = null

            val last = cursor.columnCount - 1
            for (i in 0..last) {
                when (cursor.getColumnName(i)) {
                    FromColumn -> from = cursor.getString(i)
                    ToColumn -> to = cursor.getString(i)
                }
            }

            return Reference(
                    from ?: throw IllegalArgumentException("'from' value is null"),
                    to ?: throw IllegalArgumentException("'to' value is null"))
        }

        private const val TableName = "Saved"
        private const val FromColumn = "fromKey"
        private const val ToColumn = "toKey"
        private const val IsRead = "isRead"
        private const val RowId = "rowid"
        private val Columns = arrayOf(FromColumn, ToColumn)
    }

    /**
     * Fills the given ContentValues, overwriting only these two keys, or else a new one sized for
     * two entries.
     */
    internal fun getContentValues(contentValues: ContentValues? = null): ContentValues {
        return (contentValues ?: ContentValues(2)).apply {
            put(FromColumn, from)
            put(ToColumn, to)
        }
    }
}

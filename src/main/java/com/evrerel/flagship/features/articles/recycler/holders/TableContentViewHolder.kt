/*
 * Prepares table data for a grid by flattening a row-by-row cell matrix into one list and then
 * deciding which cells to keep and how many spans each covers. A row whose cells are all blank is
 * a spacer, and its cells are kept unchanged. In other rows blank cells are dropped, and each
 * non-blank cell gets a width of one plus the blank cells right after it. The flat list must
 * follow the matrix's row order with a fixed column count so that each index maps back to its row.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.articles.models.TableCellModel
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R
import kotlin.math.floor

class TableContentViewHolder(view: View) : ArticleContentViewHolder(view) {
    val tableContentRecycler: RecyclerView = view.findViewById(R.id.table_recycler_view)

    override fun bind(item: Any?, position: Int, helper: RecyclerAdapterHelper?) {
        super.bind(item, position, helper)
    }

    fun modifyTableItemsList(
        tableList: List<TableCellModel>,
        tableMatrix: List<List<TableCellModel>>,
        columns: Int,
    ): List<TableCellModel> {
        val newItems = mutableListOf<TableCellModel>()

        for (index in tableList.indices) {
            val rowByItemPosition: List<TableCellModel> = getRowByItemPosition(tableMatrix, columns, index)

            if (isRowSpacer(rowByItemPosition)) {
                // Spacer cells are kept with their width left as it was.
                newItems.add(tableList[index])
            } else {
                if (tableList[index].content.isNotBlank()) {
                    val maxSpanSize: Int = calculateMaxSpan(tableList[index], rowByItemPosition)
                    // The width is written onto the given cell object itself, so the caller's list
                    // items change as well.
                    tableList[index].apply {
                        width = maxSpanSize
                    }
                    newItems.add(tableList[index])
                }
            }
        }
        return newItems
    }

    fun flatTableMatrix(
        matrix: List<List<TableCellModel>>,
    ): List<TableCellModel> {
        return matrix.flatten()
    }

    private fun getRowByItemPosition(
        tableMatrix: List<List<TableCellModel>>,
        columnCount: Int,
        currentItem: Int,
    ): List<TableCellModel> {
        // Example: with 3 columns, index 7 falls in row floor(7/3) = 2. Columns must be positive
        // and every row must hold that many cells, or the index lands on the wrong row or out of
        // range.
        val currentRowIndex: Int = floor(currentItem.toDouble() / columnCount).toInt()
        return tableMatrix[currentRowIndex]
    }

    private fun calculateMaxSpan(item: TableCellModel, row: List<TableCellModel>): Int {
        // A spacer row takes a single span.
        if (isRowSpacer(row)) {
            return 1
        }

        // Otherwise the item spans over the blank cells that follow it.
        val itemInRowIndex = row.indexOf(item)
        if (item.content.isBlank()) {
            return 0
        }

        var rowSpan = 1

        // Example: in a row of A, blank, blank, B, A gets 3 and B gets 1; the scan stops at the
        // first non-blank cell or at the row's end.
        for (index in itemInRowIndex until row.lastIndex) {
            val currentItem = index + 1
            if (row[currentItem].content.isBlank()) {
                rowSpan += 1
            } else {
                return rowSpan
            }
        }

        return rowSpan
    }

    private fun isRowSpacer(row: List<TableCellModel>): Boolean {
        // An empty row also counts as a spacer, because nothing clears the flag.
        var isRowSeparator = true

        for (item in row) {
            if (item.content.isNotBlank()) {
                isRowSeparator = false
            }
        }
        return isRowSeparator
    }
}

/*
 * Builds a TableModel from a parsed TableItem. Header cells are first flagged as headers on the
 * entity itself. Body rows and the header row are then converted cell by cell, all through one
 * shared TableCellModel's toModel, and the type, mime and header flag are copied across.
 */
package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.features.articles.models.TableCellModel
import com.evrerel.flagship.features.articles.models.TableModel
import com.evrerel.flagship.json.TableItem

/**
 * Table mapper class
 */
object TableMapper {

    /**
     * Convert TableItem to TableModel
     *
     * @param entity TableItem entity
     * @return TableModel
     */
    @JvmStatic
    fun getTable(entity: TableItem): TableModel {
        val model = TableModel()
        var headerRow: List<TableCellModel>? = null
        val tabcellmodel = TableCellModel()
        // The flag is set on the entity's own cells before they are converted, so the converted
        // header cells keep it. A null header row leaves the model's header row null.
        if (entity.getHeaderRow() != null && entity.getHeaderRow()!!.isNotEmpty()) {
            entity.getHeaderRow()?.forEach {
                it.setIsHeader(true)
            }
        }
        val rows: List<List<TableCellModel>> = entity.getRows().map { tableCellItem -> tableCellItem.map { cell -> tabcellmodel.toModel(cell) } }
        headerRow = entity.getHeaderRow()?.map { cell -> tabcellmodel.toModel(cell) }
        model.setRows(rows)
        model.setType(entity.getType())
        model.setMime(entity.getMime())
        model.setHeaderRow(headerRow)
        model.setHeader(entity.isHeader())
        return model
    }

}

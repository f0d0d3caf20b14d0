/*
 * Article table row: body rows as a list of cell lists, a separate header row, and type and mime
 * strings.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

import java.util.ArrayList;
import java.util.List;

public class TableModel extends ArticleModelItem {
    private List<List<TableCellModel>> rows;
    private List<TableCellModel> headerRow;
    private String type;
    private String mime;

    public List<List<TableCellModel>> getRows() {
        return rows;
    }

    /**
     * Kept in a mutable list: the adapter puts the header row in front of the rows.
     */
    public void setRows(List<List<TableCellModel>> rows) {
        // The copy means adding to the list never writes into the caller's list or fails on an
        // unmodifiable one. Null stays null, and the inner row lists are still shared.
        this.rows = rows == null ? null : new ArrayList<>(rows);
    }

    public List<TableCellModel> getHeaderRow() {
        return headerRow;
    }

    public void setHeaderRow(List<TableCellModel> headerRow) {
        // Stored as given and not copied, unlike rows.
        this.headerRow = headerRow;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }
}

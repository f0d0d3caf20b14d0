/*
 * Table item filled by Gson: a header row of cells and a list of rows, each row a list of cells,
 * plus subtype and mime strings read from the lowercase keys header, rows, subtype and mime.
 * Nothing ties the row lengths to the header's length.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TableItem extends BaseItem {

	public static final String JSON_NAME = "table";

	@SerializedName("header")
	private List<TableCellItem> headerRow;
	@SerializedName("rows")
	private List<List<TableCellItem>> rows;
	@SerializedName("subtype")
	private String subType;
	@SerializedName("mime")
	private String mime;

	public List<TableCellItem> getHeaderRow() {
		return headerRow;
	}

	public void setHeaderRow(List<TableCellItem> headerRow) {
		this.headerRow = headerRow;
	}

	public List<List<TableCellItem>> getRows() {
		return rows;
	}

	public void setRows(List<List<TableCellItem>> rows) {
		this.rows = rows;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

}

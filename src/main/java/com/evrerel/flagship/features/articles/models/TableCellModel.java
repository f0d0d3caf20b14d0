/*
 * Table cell with a width, content string and header flag, all boxed so each may be null; toModel
 * builds a cell from a parsed TableCellItem.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.json.TableCellItem;

public class TableCellModel {

    private Integer width;
    private String content;
    private Boolean isHeader;

    /**
     * Boxed Boolean that is null when never set, so testing it directly in an if unboxes it and
     * throws NullPointerException.
     */
    public Boolean getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(Boolean isHeader) {
        this.isHeader = isHeader;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TableCellModel() {
    }

    public TableCellModel(Integer width, String content) {
        this.width = width;
        this.content = content;
    }

    public TableCellModel(Integer width, String content, Boolean isHeader) {
        this.width = width;
        this.content = content;
        this.isHeader = isHeader;
    }

    /**
     * Writes the source's values into this instance and into the returned new one, so the caller
     * gets a separate copy while this object is overwritten; a null source throws
     * NullPointerException.
     */
    public TableCellModel toModel(TableCellItem source) {
        this.width = source.getWidth();
        this.content = source.getContent();
        this.isHeader = source.getIsHeader();
        return new TableCellModel(width, content, isHeader);
    }

    @Override public String toString() {
        return "TableCellModel{" +
                "width=" + width +
                ", content='" + content + '\'' +
                ", isHeader=" + isHeader +
                '}';
    }
}

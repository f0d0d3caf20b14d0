package com.evrerel.flagship.json;

/**
 * One table cell; width is the number of grid columns it spans.
 */
public class TableCellItem {
    private Integer width;
    private String content;
    private Boolean isHeader;

    public Integer getWidth() {
        return width;
    }

    public String getContent() {
        return content;
    }

    public Boolean getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(Boolean isHeader) {
        this.isHeader = isHeader;
    }
}

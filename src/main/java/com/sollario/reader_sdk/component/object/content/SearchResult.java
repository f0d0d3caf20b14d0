/*
 * One search hit: the edition and publication it came from, a title, the matching snippet, a date,
 * a page number and a thumbnail url. All are plain fields, set through setters.
 */
package com.sollario.reader_sdk.component.object.content;


public class SearchResult extends BaseContent {
    protected String editionGuid;
    protected String publicationId;
    protected String title;
    protected String snippet;
    protected String date;
    /**
     * 0 until setPageNum is called.
     */
    protected int pageNum;
    protected String thumbnailUrl;

    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String v) { this.editionGuid = v; }
    public String getPublicationId() { return publicationId; }
    public void setPublicationId(String v) { this.publicationId = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { this.title = v; }
    /**
     * getSnippet and getText both return this field, and setSnippet is its only setter.
     */
    public String getSnippet() { return snippet; }
    /** The matching text shown for the result (html). */
    public String getText() { return snippet; }
    public void setSnippet(String v) { this.snippet = v; }
    public String getDate() { return date; }
    public void setDate(String v) { this.date = v; }
    public int getPageNum() { return pageNum; }
    public void setPageNum(int v) { this.pageNum = v; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String v) { this.thumbnailUrl = v; }

}

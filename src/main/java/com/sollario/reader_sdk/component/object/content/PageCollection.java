/*
 * An ordered list of reader pages, together with the edition and publication data they belong to
 * and optional PageGroups for layout. The lookups scan the page list from the start and return the
 * first match, or null when nothing matches.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.List;
import java.util.ArrayList;

public class PageCollection extends BaseContent {
    protected String editionGuid;
    protected String publicationId;
    protected String publicationName;
    protected String pageType;
    protected String applicationGuid;
    protected String displayName;
    protected String date;
    protected long epochPubDate;
    /**
     * Starts empty. setPages may replace it with null, and every lookup and getPageCount treat
     * null as having no pages.
     */
    protected List<BaseReaderPage> pages = new ArrayList<>();
    protected PageGroups pageGroups;

    public String getPageType() { return pageType; }
    public void setPageType(String v) { this.pageType = v; }
    /**
     * Falls back to the content id when no edition guid was set. This way a collection built with
     * only an id still reports a guid.
     */
    public String getEditionGuid() { return editionGuid != null ? editionGuid : id; }
    public void setEditionGuid(String v) { this.editionGuid = v; }
    public String getPublicationId() { return publicationId; }
    public void setPublicationId(String v) { this.publicationId = v; }
    public String getPublicationName() { return publicationName; }
    public void setPublicationName(String v) { this.publicationName = v; }
    public String getApplicationGuid() { return applicationGuid; }
    public void setApplicationGuid(String v) { this.applicationGuid = v; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String v) { this.displayName = v; }
    public String getDate() { return date; }
    public void setDate(String v) { this.date = v; }
    public long getEpochPubDate() { return epochPubDate; }
    public void setEpochPubDate(long v) { this.epochPubDate = v; }
    public List<BaseReaderPage> getPages() { return pages; }
    public void setPages(List<BaseReaderPage> v) { this.pages = v; }
    public PageGroups getPageGroups() { return pageGroups; }
    public void setPageGroups(PageGroups v) { this.pageGroups = v; }
    public PageCollection() {
    }

    public PageCollection(String id) {
        super(id);
        // The id doubles as the edition guid.
        this.editionGuid = id;
    }

    /**
     * Matches pageId against either the page's id or its page id, and the first page that matches
     * either one is returned. A null pageId returns null without scanning.
     */
    public BaseReaderPage getPageById(String pageId) {
        if (pages == null || pageId == null) return null;
        for (BaseReaderPage page : pages) {
            if (pageId.equals(page.getId()) || pageId.equals(page.getPageId())) return page;
        }
        return null;
    }

    /**
     * Page numbers are not assumed to be unique or ordered. The first page with the number is
     * returned, or null if there is none.
     */
    public BaseReaderPage getPageByNum(int pageNum) {
        if (pages == null) return null;
        for (BaseReaderPage page : pages) {
            if (page.getPageNum() == pageNum) return page;
        }
        return null;
    }

    public int getPageCount() {
        return pages != null ? pages.size() : 0;
    }

}

package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.listener.IBrowsable;

public class PageBrowserPage {
    protected BaseReaderPage page;
    protected String title;
    protected String thumbnailUrl;
    protected boolean isSelected;

    public BaseReaderPage getPage() { return page; }
    public void setPage(BaseReaderPage v) { this.page = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { this.title = v; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String v) { this.thumbnailUrl = v; }
    public boolean isSelected() { return isSelected; }
    public void setSelected(boolean v) { this.isSelected = v; }
    public void setIsSelected(boolean v) { this.isSelected = v; }
    public String getId() { return page != null ? page.getId() : null; }
    public String getName() { return title; }
    public String getDisplayName() { return page != null ? page.getDisplayName() : title; }
    public String getDate() { return page != null ? page.getDate() : null; }
    public String getEditionGuid() { return page != null ? page.getEditionGuid() : null; }
    public String getImage() { return thumbnailUrl; }
    public String getIosPid() { return page != null ? page.getIosPid() : null; }
    public long getLastModified() { return page != null ? page.getLastModified() : 0; }
    public String getPageId() { return page != null ? page.getPageId() : null; }
    public int getPageNum() { return page != null ? page.getPageNum() : 0; }
    public String getPubGuid() { return page != null ? page.getPublicationId() : null; }
    public boolean isEncrypted() { return page != null && page.isEncrypted(); }
    public boolean shouldUseCustomName() { return title != null; }

    public PageBrowserPage() {
    }

    public PageBrowserPage(BaseReaderPage page) {
        this.page = page;
        if (page != null) this.thumbnailUrl = page.getThumbnailUrl();
    }

}

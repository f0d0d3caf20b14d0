/*
 * One entry of a page browser list, copied once at construction from an IBrowsable: its id, image
 * url, names, date, page number and encryption flag. The BaseReaderPage constructor also keeps the
 * page itself. In that case getPageNum reads the number from the page; otherwise it uses the
 * copied number. Title, meta, selection and sub pages are set only through setters.
 */
package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.listener.IBrowsable;

import java.util.ArrayList;

/** One entry of the page browser: a page's thumbnail, number and names, and sub pages (pullouts). */
public class PageBrowserPage {
    protected BaseReaderPage page;
    protected String id;
    protected String url;
    protected String name;
    protected String displayName;
    protected String title;
    protected String date;
    protected String meta;
    protected int number;
    protected boolean isEncrypted;
    protected boolean isSelected;
    /**
     * Null until setSubPages is called, since no constructor creates the list.
     */
    protected ArrayList<PageBrowserPage> subPages;

    public PageBrowserPage() {
    }

    public PageBrowserPage(BaseReaderPage page) {
        // The browsable fields are copied first, and then the page is kept. A null page leaves
        // every field at its default.
        this((IBrowsable) page);
        this.page = page;
    }

    public PageBrowserPage(IBrowsable page) {
        // A null source leaves all fields unset instead of throwing.
        if (page == null) return;
        id = page.getId();
        url = page.getImage();
        name = page.getName();
        displayName = page.getDisplayName();
        date = page.getDate();
        number = page.getPageNum();
        isEncrypted = page.isEncrypted();
    }

    public BaseReaderPage getPage() { return page; }
    public void setPage(BaseReaderPage v) { this.page = v; }
    public String getId() { return id; }
    public void setId(String v) { this.id = v; }
    public String getUrl() { return url; }
    public void setUrl(String v) { this.url = v; }
    public String getName() { return name; }
    public void setName(String v) { this.name = v; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String v) { this.displayName = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { this.title = v; }
    public String getDate() { return date; }
    public void setDate(String v) { this.date = v; }
    public String getMeta() { return meta; }
    public void setMeta(String v) { this.meta = v; }
    public int getNumber() { return number; }
    public void setNumber(int v) { this.number = v; }
    public boolean isEncrypted() { return isEncrypted; }
    public void setEncrypted(boolean v) { this.isEncrypted = v; }
    public boolean isSelected() { return isSelected; }
    public void setSelected(boolean v) { this.isSelected = v; }
    public ArrayList<PageBrowserPage> getSubPages() { return subPages; }
    public void setSubPages(ArrayList<PageBrowserPage> v) { this.subPages = v; }
    /**
     * url doubles as the thumbnail, so getThumbnailUrl and setThumbnailUrl read and write the same
     * field as getUrl and setUrl.
     */
    public String getThumbnailUrl() { return url; }
    public void setThumbnailUrl(String v) { this.url = v; }
    /**
     * Suppose a page's number changes after this entry was built. This method then reports the new
     * number, while getNumber still returns the copied one.
     */
    public int getPageNum() { return page != null ? page.getPageNum() : number; }
}

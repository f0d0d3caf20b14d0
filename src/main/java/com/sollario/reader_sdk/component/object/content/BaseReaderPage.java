/*
 * Holds one page of an edition. It adds edition and publication ids, page number and index,
 * section name and colour, thumbnail, page type, flags and media objects to BaseContent. getImage,
 * getPubGuid, getNumber and shouldUseCustomName are read only from thumbnailUrl, publicationId,
 * pageNum and displayName. equals is inherited, so page number, index and section play no part in
 * comparing pages.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.List;
import java.util.ArrayList;

public class BaseReaderPage extends BaseContent implements com.sollario.reader_sdk.component.listener.IBrowsable {
    protected String editionGuid;
    protected String publicationId;
    protected String pageId;
    protected int pageNum;
    protected int index;
    /**
     * This field is separate from BaseContent's name, and getDisplayName returns it. A page with
     * name "p1" and no displayName therefore has a null display name.
     */
    protected String displayName;
    protected String section;
    protected String sectionColour;
    protected String thumbnailUrl;
    /**
     * The only field here with a non-null default string.
     */
    protected String pageType = "normal";
    protected String contentType;
    protected String date;
    protected String appendToUrl;
    protected String iosPid;
    protected boolean isEncrypted;
    protected boolean isPullout;
    /**
     * Starts as an empty list, and the getter returns the live list, so media added through it
     * stays on the page.
     */
    protected List<MediaObject> mediaObjects = new ArrayList<>();

    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String v) { this.editionGuid = v; }
    public String getPublicationId() { return publicationId; }
    public void setPublicationId(String v) { this.publicationId = v; }
    public String getPageId() { return pageId; }
    public void setPageId(String v) { this.pageId = v; }
    public int getPageNum() { return pageNum; }
    public void setPageNum(int v) { this.pageNum = v; }
    public int getIndex() { return index; }
    public void setIndex(int v) { this.index = v; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String v) { this.displayName = v; }
    public String getSection() { return section; }
    public void setSection(String v) { this.section = v; }
    public String getSectionColour() { return sectionColour; }
    public void setSectionColour(String v) { this.sectionColour = v; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String v) { this.thumbnailUrl = v; }
    public String getPageType() { return pageType; }
    public void setPageType(String v) { this.pageType = v; }
    public String getContentType() { return contentType; }
    public void setContentType(String v) { this.contentType = v; }
    public String getDate() { return date; }
    public void setDate(String v) { this.date = v; }
    public String getAppendToUrl() { return appendToUrl; }
    public void setAppendToUrl(String v) { this.appendToUrl = v; }
    public String getIosPid() { return iosPid; }
    public void setIosPid(String v) { this.iosPid = v; }
    public boolean isEncrypted() { return isEncrypted; }
    public void setEncrypted(boolean v) { this.isEncrypted = v; }
    /**
     * As with the pullout flag below, both setters write the same field.
     */
    public void setIsEncrypted(boolean v) { this.isEncrypted = v; }
    public boolean isPullout() { return isPullout; }
    public void setPullout(boolean v) { this.isPullout = v; }
    public void setIsPullout(boolean v) { this.isPullout = v; }
    public List<MediaObject> getMediaObjects() { return mediaObjects; }
    public void setMediaObjects(List<MediaObject> v) { this.mediaObjects = v; }
    public BaseReaderPage() {
    }

    /**
     * Sets only the inherited id; every other field keeps its default.
     */
    public BaseReaderPage(String id) {
        super(id);
    }

    public String getImage() { return thumbnailUrl; }
    public String getPubGuid() { return publicationId; }
    /**
     * True for any non-null displayName, and false only when it is null.
     */
    public boolean shouldUseCustomName() { return displayName != null; }

    /**
     * Returns pageNum, not index, so the two fields can differ without changing this number.
     */
    public int getNumber() { return pageNum; }

}

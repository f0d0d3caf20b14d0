/*
 * A pullout of an edition with its edition guid, section id, thumbnail, date and publication id,
 * exposed through IBrowsable. Several of that interface's getters map onto these fields: the image
 * is the thumbnail and the page id is the section id. Others return fixed values.
 */
package com.sollario.reader_sdk.component.object.content.template;


public class TemplatePullout extends com.sollario.reader_sdk.component.object.content.BaseContent implements com.sollario.reader_sdk.component.listener.IBrowsable {
    protected String editionGuid;
    protected String sectionid;
    protected String thumbnail;
    protected boolean isEncrypted;

    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String v) { this.editionGuid = v; }
    public String getSectionid() { return sectionid; }
    public void setSectionid(String v) { this.sectionid = v; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String v) { this.thumbnail = v; }
    public boolean isEncrypted() { return isEncrypted; }
    public void setEncrypted(boolean v) { this.isEncrypted = v; }
    /**
     * setEncrypted and setIsEncrypted write the same flag.
     */
    public void setIsEncrypted(boolean v) { this.isEncrypted = v; }
    protected String date;
    protected String publicationId;
    public String getDate() { return date; }
    public void setDate(String v) { this.date = v; }
    public String getPubGuid() { return publicationId; }
    /**
     * Stored in the field publicationId, which getPubGuid returns.
     */
    public void setPubGuid(String v) { this.publicationId = v; }
    /**
     * The thumbnail url stands for the browsable image.
     */
    public String getImage() { return thumbnail; }
    /**
     * Always null here.
     */
    public String getIosPid() { return null; }
    public String getPageId() { return sectionid; }
    /**
     * Always 0, whatever page the section starts at.
     */
    public int getPageNum() { return 0; }
    /**
     * Depends only on whether the inherited name is non-null; an empty name still counts.
     */
    public boolean shouldUseCustomName() { return name != null; }

}

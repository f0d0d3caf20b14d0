package com.sollario.reader_sdk.component.object.content.template;


public class TemplatePullout extends com.sollario.reader_sdk.component.object.content.BaseContent {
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
    public void setIsEncrypted(boolean v) { this.isEncrypted = v; }

}

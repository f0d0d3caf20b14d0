package com.sollario.reader_sdk.component.object.content;


public class PopupPage extends BaseReaderPage {
    protected String popupId;
    protected String parentPageId;

    public String getPopupId() { return popupId; }
    public void setPopupId(String v) { this.popupId = v; }
    public String getParentPageId() { return parentPageId; }
    public void setParentPageId(String v) { this.parentPageId = v; }

}

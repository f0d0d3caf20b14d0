/*
 * A BaseReaderPage with four extra strings: its popup id, the id of its parent page, an author and
 * a custom unique id. All four are set only through setters, and each starts as null.
 */
package com.sollario.reader_sdk.component.object.content;


public class PopupPage extends BaseReaderPage {
    protected String popupId;
    protected String parentPageId;
    protected String author;
    protected String customUniqueId;

    public String getPopupId() { return popupId; }
    public void setPopupId(String v) { this.popupId = v; }
    public String getParentPageId() { return parentPageId; }
    public String getAuthor() { return author; }
    public void setAuthor(String v) { this.author = v; }
    public String getCustomUniqueId() { return customUniqueId; }
    public void setCustomUniqueId(String v) { this.customUniqueId = v; }
    public void setParentPageId(String v) { this.parentPageId = v; }

}

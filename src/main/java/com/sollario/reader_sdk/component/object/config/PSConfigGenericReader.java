/*
 * Holds the reader screen's config: its settings, the header and footer bar configs and one flag.
 * The settings start as a fresh default object, so getSettings is not null unless a caller sets it
 * to null.
 */
package com.sollario.reader_sdk.component.object.config;


public class PSConfigGenericReader implements java.io.Serializable {
    protected PSConfigGenericReaderSettings settings = new PSConfigGenericReaderSettings();
    protected boolean showEditionDownloadOnRead;
    /**
     * The header and footer start null. PSNavigationBarView.setup accepts a null config, leaves
     * the bar empty and still reports it as loaded.
     */
    protected IConfigNavigationBar header;
    protected IConfigNavigationBar footer;

    public PSConfigGenericReaderSettings getSettings() { return settings; }
    public void setSettings(PSConfigGenericReaderSettings v) { this.settings = v; }
    public boolean getShowEditionDownloadOnRead() { return showEditionDownloadOnRead; }
    public void setShowEditionDownloadOnRead(boolean v) { this.showEditionDownloadOnRead = v; }
    public IConfigNavigationBar getHeader() { return header; }
    public void setHeader(IConfigNavigationBar v) { this.header = v; }
    public IConfigNavigationBar getFooter() { return footer; }
    public void setFooter(IConfigNavigationBar v) { this.footer = v; }

}

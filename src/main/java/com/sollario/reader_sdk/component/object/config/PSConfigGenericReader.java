package com.sollario.reader_sdk.component.object.config;


public class PSConfigGenericReader implements java.io.Serializable {
    protected PSConfigGenericReaderSettings settings = new PSConfigGenericReaderSettings();
    protected boolean showEditionDownloadOnRead;

    public PSConfigGenericReaderSettings getSettings() { return settings; }
    public void setSettings(PSConfigGenericReaderSettings v) { this.settings = v; }
    public boolean getShowEditionDownloadOnRead() { return showEditionDownloadOnRead; }
    public void setShowEditionDownloadOnRead(boolean v) { this.showEditionDownloadOnRead = v; }

}

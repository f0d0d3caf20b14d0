package com.sollario.reader_sdk.component.object.config;

/** The config of one screen of the reader (archive, search): its header and footer bars and settings. */
public class PSConfigGenericView implements java.io.Serializable {
    protected IConfigNavigationBar header;
    protected IConfigNavigationBar footer;
    protected PSConfigGenericViewSettings settings = new PSConfigGenericViewSettings();

    public IConfigNavigationBar getHeader() { return header; }
    public void setHeader(IConfigNavigationBar v) { this.header = v; }
    public IConfigNavigationBar getFooter() { return footer; }
    public void setFooter(IConfigNavigationBar v) { this.footer = v; }
    public PSConfigGenericViewSettings getSettings() { return settings; }
    public void setSettings(PSConfigGenericViewSettings v) { this.settings = v; }
}

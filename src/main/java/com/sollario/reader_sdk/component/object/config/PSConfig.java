/*
 * Root of the reader's configuration. It groups the edition rules, the reader settings with its
 * header and footer bars, the archive and search screen configs, the template frame and two flags.
 * Each part has a plain getter and setter and no logic. The object is Serializable so the whole
 * tree can be stored or passed as one value.
 */
package com.sollario.reader_sdk.component.object.config;


public class PSConfig implements java.io.Serializable {
    protected PSConfigEditionRules editionRules = new PSConfigEditionRules();
    protected PSConfigGenericReader reader = new PSConfigGenericReader();
    /**
     * Typed as Object, so callers must cast it to whatever was stored.
     */
    protected Object app;
    /**
     * Screenshots are allowed by default, while single page mode is off by default.
     */
    protected boolean allowScreenshots = true;
    protected boolean forceSinglePageMode;
    /**
     * Unlike the other parts, this starts null, so readers of the config must check for null
     * before using it.
     */
    protected PSConfigTemplateFrame templateFrameConfig;
    protected PSConfigGenericView archive = new PSConfigGenericView();
    protected PSConfigGenericView search = new PSConfigGenericView();

    public PSConfigEditionRules getEditionRules() { return editionRules; }
    public void setEditionRules(PSConfigEditionRules v) { this.editionRules = v; }
    public PSConfigGenericReader getReader() { return reader; }
    public void setReader(PSConfigGenericReader v) { this.reader = v; }
    public Object getApp() { return app; }
    public void setApp(Object v) { this.app = v; }
    public boolean getAllowScreenshots() { return allowScreenshots; }
    public boolean getForceSinglePageMode() { return forceSinglePageMode; }
    public void setForceSinglePageMode(boolean v) { this.forceSinglePageMode = v; }
    public void setAllowScreenshots(boolean v) { this.allowScreenshots = v; }
    public PSConfigTemplateFrame getTemplateFrameConfig() { return templateFrameConfig; }
    public void setTemplateFrameConfig(PSConfigTemplateFrame v) { this.templateFrameConfig = v; }
    public PSConfigGenericView getArchive() { return archive; }
    public void setArchive(PSConfigGenericView v) { this.archive = v; }
    public PSConfigGenericView getSearch() { return search; }
    public void setSearch(PSConfigGenericView v) { this.search = v; }

}

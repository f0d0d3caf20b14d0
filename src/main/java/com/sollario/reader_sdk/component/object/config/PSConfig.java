package com.sollario.reader_sdk.component.object.config;


public class PSConfig implements java.io.Serializable {
    protected PSConfigEditionRules editionRules = new PSConfigEditionRules();
    protected PSConfigGenericReader reader = new PSConfigGenericReader();
    protected Object app;
    protected boolean allowScreenshots = true;
    protected PSConfigTemplateFrame templateFrameConfig;

    public PSConfigEditionRules getEditionRules() { return editionRules; }
    public void setEditionRules(PSConfigEditionRules v) { this.editionRules = v; }
    public PSConfigGenericReader getReader() { return reader; }
    public void setReader(PSConfigGenericReader v) { this.reader = v; }
    public Object getApp() { return app; }
    public void setApp(Object v) { this.app = v; }
    public boolean getAllowScreenshots() { return allowScreenshots; }
    public void setAllowScreenshots(boolean v) { this.allowScreenshots = v; }
    public PSConfigTemplateFrame getTemplateFrameConfig() { return templateFrameConfig; }
    public void setTemplateFrameConfig(PSConfigTemplateFrame v) { this.templateFrameConfig = v; }

}

/*
 * Adds settings that only the reader uses to the shared view settings, so the object can also be
 * passed anywhere PSConfigGenericViewSettings is expected.
 */
package com.sollario.reader_sdk.component.object.config;


public class PSConfigGenericReaderSettings extends PSConfigGenericViewSettings {
    /**
     * Defaults to -999 instead of 0.
     */
    protected int autoHideNavBars = -999;
    /**
     * Broadsheet is the only flag here that defaults to true; the other three default to false.
     */
    protected boolean broadsheet = true;
    protected boolean dpsOnLaunch;
    protected boolean consumeNavBarSpaceWhenHidden;
    protected boolean advert;

    public int getAutoHideNavBars() { return autoHideNavBars; }
    public void setAutoHideNavBars(int v) { this.autoHideNavBars = v; }
    public boolean getBroadsheet() { return broadsheet; }
    public void setBroadsheet(boolean v) { this.broadsheet = v; }
    public boolean getDpsOnLaunch() { return dpsOnLaunch; }
    public void setDpsOnLaunch(boolean v) { this.dpsOnLaunch = v; }
    public boolean getConsumeNavBarSpaceWhenHidden() { return consumeNavBarSpaceWhenHidden; }
    public void setConsumeNavBarSpaceWhenHidden(boolean v) { this.consumeNavBarSpaceWhenHidden = v; }
    public boolean getAdvert() { return advert; }
    public void setAdvert(boolean v) { this.advert = v; }

}
